/*
 * Groups the listener interfaces for game events. BattleListener covers map updates, socket state,
 * notifications and errors. The smaller interfaces cover exploring, fighting, training, energy,
 * honor ranking, recent lists and owned strongholds. Only declarations live here; depending on the
 * event, implementers receive parsed GameBean objects, raw String data or a RequestError.
 */
package com.android.ks.orange.web;

import com.android.ks.orange.bean.GameBean;

import java.util.List;

public class GameCallbacks {
    /**
     * Several events come in pairs, one taking a single bean and one taking a list with an isNew
     * flag; implementers must provide both overloads.
     */
    public interface BattleListener{
        //用户个人信息数据、用户key创建完成
        void loadSuccesGameConfig();
        //地图上更新附近用户信息
        void updateNearUserInfo(GameBean.GameUserInfo bean, boolean isNew);
        //个人信息更新
        void updateMyInfo(GameBean.GameUserInfo gameUserInfo, boolean isNew, String userId);
        //更新个人的据点
        void updateMyStrongHoldes(List<GameBean.NearStrongholds> bean, boolean isNew);
        //更新据点信息
        void updateNearStrongholds(GameBean.NearStrongholds bean, String tag);
        //更新附近用户的信息
        void updateNearUserInfo(List<GameBean.GameUserInfo> smallBeen, boolean isNew);
        //更新附近的据点
        void updateNearStrongholds(List<GameBean.NearStrongholds> smallBeen, boolean isNew);
        //开始导航
        void beginNavigation();
        //用户下线
        public void userOffLine(String account_id);
        //更新宝藏信息
        void updateNearChests(GameBean.NearChests bean,boolean isNew);
        //更新宝藏数据
        void updateNearChests(List<GameBean.NearChests> bean,boolean isNew);
        //发起战斗
        void startBattle(int type, String id);

        /**
         * socket连接信息返回
         */
        void notificationFornearUserTrianBeastGrade(String account_id);
        /**
         * These notifications carry only an account id, not the changed object.
         */
        void notificationFornearUsertOnLine(String account_id);
        void notificationFornearExploreChest(String account_id);
        void notificationFornearExploreStrgonHolder(String account_id);


        void notificationForflightResultByHolder(String account_id);
        void notificationForFlightResultByChest(String account_id);

        /**
         * Explore notifications, by contrast, carry the full stronghold or chest bean.
         */
        void notificationForexploreNotificationHolder(GameBean.NearStrongholds bean);
        void notificationForexploreNotificationChest(GameBean.NearChests bean);

        /**
         * Paired with connectSuccess to report the socket link state.
         */
        void connectError();//断开信息
        void connectSuccess();
        //移动中信息更新
        void moveGame(GameBean.SmallGame bean);

        //战斗中据点和宝藏的变化
        void battleChangeStrongHolder(GameBean.NearStrongholds bean);
        void battleChangeChest(GameBean.NearChests bean);
        //开始训练
        void startTrain(String id);
        //异常回调
        void warnError(GameBean.RequestError error);
        //用户异常
        void userError(GameBean.RequestError error);
        //战斗中发生了异常
        void fight_error(GameBean.RequestError error);
        //训练中的异常
        void trainError(GameBean.RequestError error);

    }
    public interface ExploreListener{
        //攻打据点
        void exploreHolder(GameBean.NearStrongholds bean);
        //抢夺宝藏
        void exploreChest(GameBean.NearChests bean);
    }

    /**
     * fight_error has the same signature here and in BattleListener, so a class implementing both
     * supplies one method that serves both.
     */
    public interface FightListener{
        //技能发送成功
        void sendSkillSuccess(String data, GameBean.AttachData attachData);
        //战斗玩后进行数据处理
        void fight_success(String data);
        //战斗失败
        void fight_fail(String data);
        //逃跑成功
        void escapeSuccess(String data);
        //逃跑失败
        void escapeFailed(String data);
        //战斗异常
        void fight_error(GameBean.RequestError error);
    }

    /**
     * trainError likewise matches BattleListener's signature.
     */
    public interface TrainListener{
        //训练完成
        void endTrain(String data);
        //升级成功
        void holderUpGrade(String data);
        //训练异常
        void trainError(GameBean.RequestError error);
    }

    /**
     * Each energy action has a success and an error callback. The stronghold info error carries a
     * plain message instead of a RequestError.
     */
    public interface EnergyListener{
        //补充体力
        void fill_energy_success(GameBean.NearStrongholds bean);
        void fill_energy_error(GameBean.RequestError error);
        //采集据点
        void gather_energy_success(GameBean.NearStrongholds bean);
        void gather_energy_error(GameBean.RequestError error);
        //获得据点
        void updateStrongHolderInfo(GameBean.NearStrongholds bean);
        void updateStrongHolderInfoError(String msg);
    }

    public interface HonorListener{
        //获取荣誉值信息
        void onRankedUsers(List<GameBean.GameUserInfo> arrays);
    }

    public interface RecentListener{
        //获取最近的用户信息
        void onRecentUsers(List<GameBean.GameUserInfo> arrays);
        //获取最近的据点信息
        void onRecentStrongholds(List<GameBean.NearStrongholds> arrays);
    }

    public interface MyHolderListener{
        //获取个用户自己的据点信息
        void onMyStrongholds(List<GameBean.NearStrongholds> arrays);
    }
}
