/*
 * Static factories that each build a new GameBean.RequestParam for one game action: the behavior
 * string names the action, and the other setters fill only the fields that action uses. Several
 * actions share one behavior and differ by a sub-type: fights by fightType, guardian-beast
 * training by trainType and movement by moveType. The gather requests take their search radius
 * from PushService.gameConfig when it is present. Nothing is sent here; callers pass the result
 * on, as the stronghold dialog does through SportGameActivity.sendWebSocketRequest.
 */
package com.android.ks.orange.net;

import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GameRequests {

    public static GameBean.RequestParam gatherNearStrongholds(LatLng latLng) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("gather_near_strongholds");
        List<Double> coord = new ArrayList<Double>();
        // Coordinates go into the list as longitude then latitude. latLng must not be null, since
        // its fields are read directly.
        coord.add(latLng.longitude);
        coord.add(latLng.latitude);
        requestParam.setCoordinates(coord);
        // Falls back to 5000.0 when no game config is held or it has no stronghold section;
        // otherwise it uses that section's nearDistance.
        if (PushService.gameConfig == null || PushService.gameConfig.getStronghold() == null) {
            requestParam.setDistance(5000.0);
        } else {
            requestParam.setDistance(PushService.gameConfig.getStronghold().getNearDistance());
        }
        return requestParam;
    }

    /**
     * Searches with the user section's nearDistance rather than the stronghold one, with the same
     * 5000.0 fallback.
     */
    public static GameBean.RequestParam gatherMeStrongholds(LatLng latLng) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("gather_me_strongholds");
        List<Double> coord = new ArrayList<Double>();
        coord.add(latLng.longitude);
        coord.add(latLng.latitude);
        requestParam.setCoordinates(coord);
        if (PushService.gameConfig == null || PushService.gameConfig.getUser() == null)
            requestParam.setDistance(5000.0);
        else
            requestParam.setDistance(PushService.gameConfig.getUser().getNearDistance());
        return requestParam;
    }

    /**
     * Has the same shape as the stronghold search, with behavior gather_near_users and the user
     * section's radius.
     */
    public static GameBean.RequestParam gatherNearUsers(LatLng latLng) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("gather_near_users");
        List<Double> coord = new ArrayList<Double>();
        coord.add(latLng.longitude);
        coord.add(latLng.latitude);
        requestParam.setCoordinates(coord);
        if (PushService.gameConfig == null || PushService.gameConfig.getUser() == null)
            requestParam.setDistance(5000.0);
        else
            requestParam.setDistance(PushService.gameConfig.getUser().getNearDistance());
        return requestParam;
    }

    /**
     * Takes the radius from the chest section of the config, or 5000.0 if that section is absent.
     */
    public static GameBean.RequestParam gatherNearChests(LatLng latLng){
        GameBean.RequestParam requestParam=new GameBean.RequestParam();
        requestParam.setBehavior("gather_near_chests");
        List<Double> coord = new ArrayList<Double>();
        coord.add(latLng.longitude);
        coord.add(latLng.latitude);
        requestParam.setCoordinates(coord);
        if (PushService.gameConfig == null || PushService.gameConfig.getChest() == null)
            requestParam.setDistance(5000.0);
        else
            requestParam.setDistance(PushService.gameConfig.getChest().getNearDistance());
        return requestParam;
    }
    /**
     * Gathering and filling send the same two fields, amount and strongholdId, and differ only in
     * behavior.
     */
    public static GameBean.RequestParam strongholdGatherEnergy(double energy, String holderId) {
        GameBean.RequestParam requestBody = new GameBean.RequestParam();
        requestBody.setBehavior("stronghold_gather_energy");
        requestBody.setAmount(energy);
        requestBody.setStrongholdId(holderId);
        return requestBody;
    }

    public static GameBean.RequestParam strongholdFillEnergy(double energy, String holderId) {
        GameBean.RequestParam requestBody = new GameBean.RequestParam();
        requestBody.setBehavior("stronghold_fill_energy");
        requestBody.setAmount(energy);
        requestBody.setStrongholdId(holderId);
        return requestBody;
    }

    /**
     * Carries the name and declaration as given, with no length or emptiness check here; the
     * dialog does that before calling.
     */
    public static GameBean.RequestParam strongholdInfoUpdate(String holdId, String name, String declaration) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("stronghold_info_update");
        requestParam.setStrongholdId(holdId);
        requestParam.setName(name);
        requestParam.setDeclaration(declaration);
        return requestParam;
    }

    /**
     * Opens a stronghold fight. The skill and escape requests below reuse
     * user_fight_with_stronghold and change only fightType and its fields.
     */
    public static GameBean.RequestParam userFightWithStronghold(String strongholdId) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_fight_with_stronghold");
        requestParam.setStrongholdId(strongholdId);
        requestParam.setFightType("beginFight");
        return requestParam;
    }

    public static GameBean.RequestParam userFightWithChest(String id) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_fight_with_chest");
        requestParam.setChestId(id);
        requestParam.setFightType("beginFight");
        return requestParam;
    }

    /**
     * Sends the attack type, attack amount and consumed amount exactly as passed; nothing is
     * computed or checked here.
     */
    public static GameBean.RequestParam userFiringSkillsOnStronghold(String strongholdId,
                                                                     String skillId,
                                                                     int attactType,
                                                                     double atAmount,
                                                                     double conAmount) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_fight_with_stronghold");
        requestParam.setStrongholdId(strongholdId);
        requestParam.setFightType("firingSkills");
        requestParam.setSkillId(skillId);
        requestParam.setAttackType(attactType);
        requestParam.setAttackAmount(atAmount);
        requestParam.setConsumeAmount(conAmount);
        return requestParam;
    }

    /**
     * The chest version of the stronghold skill request, keyed by chestId instead of strongholdId.
     */
    public static GameBean.RequestParam userFiringSkillsOnChest(String id,
                                                                String skillId,
                                                                int attactType,
                                                                double atAmount,
                                                                double conAmount) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_fight_with_chest");
        requestParam.setChestId(id);
        requestParam.setFightType("firingSkills");
        requestParam.setSkillId(skillId);
        requestParam.setAttackType(attactType);
        requestParam.setAttackAmount(atAmount);
        requestParam.setConsumeAmount(conAmount);
        return requestParam;
    }

    /**
     * Escape carries only the target id and fightType escape.
     */
    public static GameBean.RequestParam userEscapeFromStronghold(String strongholdId) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_fight_with_stronghold");
        requestParam.setStrongholdId(strongholdId);
        requestParam.setFightType("escape");
        return requestParam;
    }

    public static GameBean.RequestParam userEscapeFromChest(String  id) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_fight_with_chest");
        requestParam.setChestId(id);
        requestParam.setFightType("escape");
        return requestParam;
    }

    /**
     * Pairs a stronghold id with a skill id under defense_exchange.
     */
    public static GameBean.RequestParam defenseExchange(String strongholdId,
                                                        String skillId) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("defense_exchange");
        requestParam.setStrongholdId(strongholdId);
        requestParam.setSkillId(skillId);
        return requestParam;
    }

    /**
     * Like userBoot, sets nothing but the behavior.
     */
    public static GameBean.RequestParam chestExplore() {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("chest_explore");
        return requestParam;
    }

    /**
     * Starts training. The training and endTrain requests share stronghold_guardian_beast_training
     * and differ by trainType, and endTrain carries no online flag.
     */
    public static GameBean.RequestParam beginGuardianBeastTraining(String strongholdId,
                                                                   boolean isOnline) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("stronghold_guardian_beast_training");
        requestParam.setTrainType("beginTrain");
        requestParam.setStrongholdId(strongholdId);
        requestParam.setTrainOnline(isOnline);
        return requestParam;
    }

    public static GameBean.RequestParam endGuardianBeastTraining(String strongholdId) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("stronghold_guardian_beast_training");
        requestParam.setTrainType("endTrain");
        requestParam.setStrongholdId(strongholdId);
        return requestParam;
    }

    public static GameBean.RequestParam guardianBeastTraining(String strongholdId,
                                                              boolean isOnline,
                                                              double gatherAmount,
                                                              double consumeAmount,
                                                              int skillId) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("stronghold_guardian_beast_training");
        requestParam.setTrainType("training");
        requestParam.setStrongholdId(strongholdId);
        requestParam.setTrainOnline(isOnline);
        // skillId arrives as an int and is sent as its decimal text, so 7 becomes "7".
        requestParam.setSkillId(""+skillId);
        requestParam.setGatherAmount(gatherAmount);
        requestParam.setConsumeAmount(consumeAmount);
        return requestParam;
    }

    /**
     * All movement requests use user_move_to. beginMove carries the target distance, moving
     * carries the position and distance so far, and endMove carries the final position. The two
     * finish types close the move, with or without a gameIndex.
     */
    public static GameBean.RequestParam beginUserMove(double distance) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_move_to");
        requestParam.setMoveType("beginMove");
        requestParam.setTargetDistance(distance);
        return requestParam;
    }

    public static GameBean.RequestParam finishUserMoveSuccess(String gameIndex) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_move_to");
        requestParam.setMoveType("gameFinishSuccess");
        requestParam.setGameIndex(gameIndex);
        return requestParam;
    }

    public static GameBean.RequestParam finishUserMoveFailed() {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_move_to");
        requestParam.setMoveType("gameFinishFalied");
        return requestParam;
    }

    /**
     * GPS is set as separate lat and lng fields here rather than the coordinate list. The moved
     * distance goes into the same distance field that the gather requests use for their radius.
     */
    public static GameBean.RequestParam userMoving(LatLng latLng, double moved) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_move_to");
        requestParam.setMoveType("moving");
        requestParam.setGpsLat(latLng.latitude);
        requestParam.setGpsLng(latLng.longitude);
        requestParam.setDistance(moved);
        return requestParam;
    }

    public static GameBean.RequestParam endUserMove(LatLng latLng) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_move_to");
        requestParam.setMoveType("endMove");
        // A null position is allowed, and the GPS fields are then left unset.
        if (latLng != null) {
            requestParam.setGpsLat(latLng.latitude);
            requestParam.setGpsLng(latLng.longitude);
        }
        return requestParam;
    }

    /**
     * Page number and size pass through unchanged, with no bounds check.
     */
    public static GameBean.RequestParam obtainRankedUsers(int pageNumber, int pageSize) {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("obtain_ranked_users");
        requestParam.setPageNumber(pageNumber);
        requestParam.setPageSize(pageSize);
        return requestParam;
    }

    public static GameBean.RequestParam userBoot() {
        GameBean.RequestParam requestParam = new GameBean.RequestParam();
        requestParam.setBehavior("user_boot");
        return requestParam;
    }
}
