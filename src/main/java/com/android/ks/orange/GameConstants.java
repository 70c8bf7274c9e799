/*
 * Names and numbers for the game-race feature. The file holds the websocket address and the text
 * tags of messages and actions exchanged over it, grouped as user states, notices and notice
 * types. It also holds counters and limits, timer lengths in milliseconds, drawing ratios and
 * sizes, and two file names. The two URLs are computed once at class load, one through
 * ServerConfig.host and one by appending a path to ApiUrls.BASE_URL.
 */
package com.android.ks.orange;

import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ServerConfig;

public class GameConstants {
	
	/**
	 * The ws scheme marks a plain websocket address, and the value is resolved through
	 * ServerConfig.host once, when the class loads.
	 */
	public static final String WEBSOCKET_URL =  ServerConfig.host("ws://micro.fitness-app.example/gamerace/v2/");
	
	public static final String ME_NEAR_USERS = "meNearUsers";
	public static final String ME_LOOK_UP_USERS = "meLookUpUsers";
	public static final String ME_NEAR_CHESTS = "meNearChests";
	public static final String ME_LOOK_UP_CHESTS ="meLookUpChests";
	public static final String NEAR_CHANGED_CHEST ="nearChangedChest";
	public static final String ME_CHANGED_CHEST ="meChangedChest";
	public static final String ME_NEAR_STRONGHOLDS = "meNearStrongholds";
	public static final String ME_LOOK_UP_STRONGHOLDS = "meLookUpStrongholds";
	public static final String ME_STRONGHOLDS = "meStrongholds";
	public static final String NEAR_CHANGED_STRONGHOLD_INFO = "nearChangedStrongholdInfo";
	public static final String ME_CHANGED_STRONGHOLD_INFO = "meChangedStrongholdInfo";
	public static final String ME_CHANGED_USER_INFO ="meChangedUserInfo";
	public static final String NEAR_CHANGED_USER_INFO ="nearChangedUserInfo";
	public static final String USER_ERROR ="userError";
	public static final String WARNING_ERROR ="warningError";
	/**
	 * This value uses snake_case while its neighbours use camelCase, so it must be matched as
	 * written.
	 */
	public static final String USER_CONNECT ="user_connect"; 
	public static final String ME_ALLIANCE ="meAlliance"; 
	public static final String ME_FIGHT_BEGIN ="meFightBegin"; 

	// System uri
	public static final String GATHER_NEAR_STRONGHOLDS = "gather_near_strongholds";
	/**
	 * The snake_case values in this group sit under the "System uri" heading. Several of them are
	 * repeated later under other names with the same text.
	 */
	public static final String GATHER_ME_STRONGHOLDS = "gather_me_strongholds";
	public static final String USER_MOVE_TO = "user_move_to";
	public static final String GATHER_NEAR_USERS = "gather_near_users";
	public static final String GATHER_NEAR_CHESTS = "gather_near_chests";
	public static final String STRONGHOLD_GATHER_ENERGY = "stronghold_gather_energy";
	public static final String STRONGHOLD_FILL_ENERGY = "stronghold_fill_energy";
	public static final String STRONGHOLD_INFO_UPDATE = "stronghold_info_update";
	public static final String USER_FIGHT_WITH_CHEST = "user_fight_with_chest";
	public static final String DEFENSE_EXCHANGE = "defense_exchange";
	public static final String CHEST_EXPLORE = "chest_explore";
	public static final String CHEST_PRODUCE = "chest_produce";

	public static final String NEAR_NEW_CHEST = "nearNewChest";
	public static final String NEAR_NEW_STRONGHOLD ="nearNewStronghold";
	public static final String CLIENT_CONFIG ="clientConfig";

//----------------------------------------------****用户状态****---------------------------------------------------------//
	public static final String BEGIN_MOVE ="beginMove"; // 准备移动
	public static final String GAME_FINISH_SUCCESS ="gameFinishSuccess";//比赛完成，成功完成比赛
	/**
	 * The stored text is spelled "Falied", so incoming tags match only that exact spelling.
	 */
	public static final String GAME_FINISH_FAILED ="gameFinishFalied"; // 比赛完成，未完成比赛
	public static final String MOVING ="moving"; //移动中
	public static final String END_MOVE ="endMove"; //移动结束
	/**
	 * This shares its value with USER_FIGHT_WITH_STRONGHOLD_NOTICE. Java rejects duplicate case
	 * labels, so both cannot appear in one string switch.
	 */
	public static final String USER_FIGHT_WITH_STRONGHOLD ="user_fight_with_stronghold"; //我攻击敌方城堡
	public static final String BEGIN_FIGHT ="beginFight"; //开始攻击		 
	public static final String FIRING_SKILLS ="firingSkills"; //攻击中
	public static final String ME_FIGHT_FAILED ="meFightFailed";//攻击失败
	public static final String ME_FIGHT_SUCCESS ="meFightSuccess";//攻击成功
	/**
	 * The value "meFightedStrongholdInfo" differs from the constant name, and matching uses the
	 * value.
	 */
	public static final String ME_FOUGHT_STRONGHOLD_INFO ="meFightedStrongholdInfo";// 攻击某一个城堡的状态
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;	
	public static final String ME_FIGHTING ="meFighting"; // 攻击状态
	public static final String ME_ESCAPE_FAILED ="meEscapeFailed"; // 逃跑失败
	public static final String ME_ESCAPE_SUCCESS ="meEscapeSuccess";//逃跑成功
	/**
	 * The value "beginMoveSuccess" differs from BEGIN_MOVE's "beginMove", though both carry the
	 * same Chinese note.
	 */
	public static final String BEGIN_MOVE_SUCCESS ="beginMoveSuccess";// 准备移动
	public static final String MOVE_GAME ="moveGame"; // 移动过程中
	public static final String ME_STRONGHOLD_UPGRADE ="meStrongholdUpgrade";//升级城堡
	// 地图信息
	public static final String MAP_INFO ="mapInfo"; 
	// 用户上线
	public static final String USER_ONLINE ="user_online"; 
	/**
	 * This has the same text as USER_FIGHT_WITH_STRONGHOLD, so it cannot be told apart from it by
	 * string comparison alone.
	 */
	public static final String USER_FIGHT_WITH_STRONGHOLD_NOTICE ="user_fight_with_stronghold";// 攻击他人城堡 
	/**
	 * This has the same text as USER_FIGHT_WITH_CHEST, so equality checks treat the two as one
	 * tag.
	 */
	public static final String USER_FIGHT_WITH_CHEST_NOTICE ="user_fight_with_chest";// 攻击他人宝箱
	public static final String ESCAPE ="escape"; // 逃跑
	/**
	 * GUARDIAN_BEAST_TRAINING_EVENT below holds this same string.
	 */
	public static final String GUARDIAN_BEAST_TRAINING ="stronghold_guardian_beast_training"; // 驯兽 
	public static final String BEGIN_TRAIN ="beginTrain"; //驯兽开始
	public static final String END_TRAIN ="endTrain";//驯兽结束
	public static final String TRAINING ="training"; //驯兽过程中
//----------------------------------------------****用户状态****---------------------------------------------------------//


//----------------------------------------------****游戏状态****---------------------------------------------------------//
	public static final int LIMIT_10 = 10;
	public static final int LIMIT_9 = 9;
	public static final int LIMIT_8 = 8;
	public static final int LIMIT_7 = 7;
	public static final int LIMIT_5 = 5;
	public static final int STEP_1 = 1;
	public static final int STEP_2 = 2;
	public static final int STEP_4 = 4;
//----------------------------------------------****游戏状态****---------------------------------------------------------//

// ----------------------------------------------------通知消息------------------------------------------------------//
	public static final String NEAR_FIGHT_SUCCESS = "nearFightSuccess";
	public static final String NEAR_FIGHT_FAILED = "nearFightFailed";
	public static final String NEAR_FIGHT_BEGIN = "nearFightBegin";
	public static final String NEAR_ESCAPE_SUCCESS = "nearEscapeSuccess"; // 进入战斗逃跑成功
// ----------------------------------------------------通知消息------------------------------------------------------//
// ----------------------------------------------------通知消息的type------------------------------------------------------//
	public static final String NOTIFY_UPGRADE_MESSAGE = "notifyUpgradeMessage";
	public static final String GUARDIAN_BEAST_TRAINING_EVENT = "stronghold_guardian_beast_training";
	public static final String NEAR_NEW_STRONGHOLD_MESSAGE = "nearNewStrongholdMessage";// 新的城堡
	public static final String NEAR_NEW_CHEST_MESSAGE = "nearNewChestMessage"; // 新的宝箱 
	public static final String NEAR_USER_ONLINE_MESSAGE = "nearUserOnlineMessage"; // 新的用户
	//---------------------------------------------------------------------------------------------------------//
	public static final int LIMIT_75_A = 75;
	public static final int LIMIT_75_B = 75;
	public static final String OBTAIN_RANKED_USERS = "obtain_ranked_users";
	public static final String RANKED_USERS = "rankedUsers";
	
	// 活动规则
	public static final String GAMERACE_HELP_URL = ApiUrls.BASE_URL + "gamerace_help/";
	/**
	 * 5000 ms is 5 seconds.
	 */
	public static final int INTERVAL_MS = 5000;
	public static final int COUNT_120=120;

	public static final String USER_BOOT = "user_boot";

	/**
	 * These are declared out of numeric order (0, 2, 1, 3), and only their values matter to
	 * callers.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_2 = 2;
	public static final int MODE_1 = 1;
	public static final int MODE_3 = 3;


	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;


	// 定时时间.ms
	public static final int TIMEOUT_MS = 10 * 1000;
	public static final int LONG_TIMEOUT_MS = 10 * 60 * 1000;

	// 定时时间time.ms
	public static final long DURATION_10S = 10 * 1000;
	public static final long DURATION_20S = 20 * 1000;
	public static final long DURATION_40S = 40 * 1000;
	public static final long DURATION_60S = 60 * 1000;
	public static final long DURATION_50MS = 50;

	// ----------------------------------------
	public static final float RATIO_HALF = 0.5f;
	/**
	 * The double 0.45 is cast to float, which gives the same value as the literal 0.45f.
	 */
	public static final float RATIO_045 =(float) 0.45;
	public static final float ANGLE_MINUS_45 = -45;
	public static final float SIZE_20 = 20;
	public static final float SIZE_19 = 19;

	/**
	 * These are bare file names with no directory; callers decide where the files live.
	 */
	public static final String CUSTOM_CONFIG_FILE = "custom_config.txt";
	public static final String CRASH_ERROR_FILE = "orange_crash_error.txt";

}
