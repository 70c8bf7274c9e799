/*
 * Holds plain data classes for game requests and replies: request parameters, notices, a small
 * timed game, skills, errors, alliances, players, fortresses and chests. Each type is a set of
 * private fields with getter and setter pairs. The outer class has no fields or methods of its
 * own, so the subclasses that extend it gain only its Serializable type. Eight nested types are
 * inner (non-static) classes, so creating one with new needs an enclosing GameBean, and
 * NearChests.GuardianBeastBean needs an enclosing NearChests. Besides the SkillBean constructor,
 * all the logic is in NearStrongholds and NearChests, which turn status flags and a grade into a
 * state code, a drawable resource id or a status string.
 */
package com.android.ks.orange.bean;

import android.content.Context;

import com.android.ks.orange.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameBean implements Serializable {
    /**
     * Static nested, so it can be built without a GameBean instance. No field has an initializer,
     * so anything not set stays 0, 0.0, false or null, and a caller cannot tell a deliberate zero
     * from a field that was never filled.
     */
    public static class RequestParam implements Serializable {


        /*敌对目标*/
        private String name;
        /**
         * Distance as a double, separate from targetDistance further down; the two are set and
         * read independently.
         */
        private double distance;
        /*战争要塞*/
        private String strongholdId;
        /**
         * Generic amount; gatherAmount, consumeAmount and attackAmount are separate fields, and
         * setting one does not touch the others.
         */
        private double amount;

        /**
         * The setter stores the caller's list reference as is, so later changes to that list show
         * through getCoordinates; null until set.
         */
        private List<Double> coordinates;

        /**
         * Longitude and latitude are kept in their own fields apart from coordinates, and nothing
         * here keeps the two in step; both read 0.0 if never set.
         */
        private double gpsLng;

        private double gpsLat;

        private String behavior;

        private String declaration;

        private String instruction;

        private String image;

        //宝箱id
        private String chestId;
        /**
         * Held as double here, while AttachData keeps consumeAmount and attackAmount as int; an
         * int copied in widens without loss, but a double copied back to AttachData would need an
         * explicit cast.
         */
        private double consumeAmount;
        private double attackAmount;
        private String skillId;
        private String fightType;

        private String moveType;

        private String gameIndex;
        /**
         * The field name begins with "is", so its accessors are isTrainOnline and setTrainOnline
         * rather than a get/set pair.
         */
        private boolean isTrainOnline;

        private double gatherAmount;

        private double targetDistance;

        private String trainType;

        /**
         * Paging values; both pageNumber and pageSize are 0 until a caller sets them.
         */
        private int pageNumber;

        private int pageSize;

        /**
         * An int here, whereas AttachData.attackType is a String, so a value cannot pass between
         * the two without a conversion.
         */
        private int attackType;

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public String getGameIndex() {
            return gameIndex;
        }

        public void setGameIndex(String gameIndex) {
            this.gameIndex = gameIndex;
        }

        public String getMoveType() {
            return moveType;
        }

        public void setMoveType(String moveType) {
            this.moveType = moveType;
        }

        public double getTargetDistance() {
            return targetDistance;
        }

        public void setTargetDistance(double targetDistance) {
            this.targetDistance = targetDistance;
        }

        public double getGatherAmount() {
            return gatherAmount;
        }

        public void setGatherAmount(double gatherAmount) {
            this.gatherAmount = gatherAmount;
        }

        public boolean isTrainOnline() {
            return isTrainOnline;
        }

        /**
         * No "this." is needed because the parameter name differs from the field name.
         */
        public void setTrainOnline(boolean trainOnline) {
            isTrainOnline = trainOnline;
        }

        public String getTrainType() {
            return trainType;
        }

        public void setTrainType(String trainType) {
            this.trainType = trainType;
        }

        public int getAttackType() {
            return attackType;
        }

        public void setAttackType(int attackType) {
            this.attackType = attackType;
        }

        public double getConsumeAmount() {
            return consumeAmount;
        }

        public void setConsumeAmount(double consumeAmount) {
            this.consumeAmount = consumeAmount;
        }

        public double getAttackAmount() {
            return attackAmount;
        }

        public void setAttackAmount(double attackAmount) {
            this.attackAmount = attackAmount;
        }

        public String getSkillId() {
            return skillId;
        }

        public void setSkillId(String skillId) {
            this.skillId = skillId;
        }

        public String getFightType() {
            return fightType;
        }

        public void setFightType(String fightType) {
            this.fightType = fightType;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getChestId() {
            return chestId;
        }

        public void setChestId(String chestId) {
            this.chestId = chestId;
        }

        public String getDeclaration() {
            return declaration;
        }

        public void setDeclaration(String declaration) {
            this.declaration = declaration;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getStrongholdId() {
            return strongholdId;
        }

        public void setStrongholdId(String strongholdId) {
            this.strongholdId = strongholdId;
        }

        public List<Double> getCoordinates() {
            return coordinates;
        }

        /**
         * Keeps the same list object the caller passed; no copy is made.
         */
        public void setCoordinates(List<Double> coordinates) {
            this.coordinates = coordinates;
        }

        public double getGpsLng() {
            return gpsLng;
        }

        public void setGpsLng(double gpsLng) {
            this.gpsLng = gpsLng;
        }

        public double getGpsLat() {
            return gpsLat;
        }

        public void setGpsLat(double gpsLat) {
            this.gpsLat = gpsLat;
        }

        public String getBehavior() {
            return behavior;
        }

        public void setBehavior(String behavior) {
            this.behavior = behavior;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    //通知
    public static class NotificationBean {
        /**
         * An id paired with a message text; both stay null until their setters are called.
         */
        private String id;
        private String message;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    //掏宝小游戏
    public static class SmallGameBean {

        /**
         * Boolean field named isOpen, so its accessors come out as isIsOpen and setIsOpen.
         */
        private boolean isOpen;
        /**
         * Whole-number timing values; both keepSecond and countDown default to 0.
         */
        private int keepSecond;
        private int countDown;
        /**
         * Energy is a double here, unlike the int energy fields of the alliance classes.
         */
        private double energy;
        /**
         * List of integer speed values stored by reference; null until set.
         */
        private List<Integer> speedRanges;

        public boolean isIsOpen() {
            return isOpen;
        }

        public void setIsOpen(boolean isOpen) {
            this.isOpen = isOpen;
        }

        public int getKeepSecond() {
            return keepSecond;
        }

        public void setKeepSecond(int keepSecond) {
            this.keepSecond = keepSecond;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        public double getEnergy() {
            return energy;
        }

        public void setEnergy(double energy) {
            this.energy = energy;
        }

        public List<Integer> getSpeedRanges() {
            return speedRanges;
        }

        public void setSpeedRanges(List<Integer> speedRanges) {
            this.speedRanges = speedRanges;
        }

    }

    //小游戏返回的数据结构
    public static class SmallGame {

        /**
         * Wraps one SmallGameBean with a gameIndex string, the same field name and type that
         * RequestParam carries. game is null until set, so a chained call such as
         * getGame().getCountDown() needs a null check first.
         */
        private SmallGameBean game;
        private String gameIndex;

        public SmallGameBean getGame() {
            return game;
        }

        public void setGame(SmallGameBean game) {
            this.game = game;
        }

        public String getGameIndex() {
            return gameIndex;
        }

        public void setGameIndex(String gameIndex) {
            this.gameIndex = gameIndex;
        }

    }

    //技能赋加的属性值
    public static class AttachData {
        //攻击的属性类型
        private String attackType;
        //属性的值
        private int attackAmount;
        //消耗的自身能量
        private int consumeAmount;
        //是否持续性
        private boolean persistent;

        /**
         * Attack type is a String in this class, unlike the int attackType of RequestParam.
         */
        public String getAttackType() {
            return attackType;
        }

        public void setAttackType(String attackType) {
            this.attackType = attackType;
        }

        /**
         * Amounts are int here; see RequestParam for the double versions.
         */
        public int getAttackAmount() {
            return attackAmount;
        }

        public void setAttackAmount(int attackAmount) {
            this.attackAmount = attackAmount;
        }

        public int getConsumeAmount() {
            return consumeAmount;
        }

        public void setConsumeAmount(int consumeAmount) {
            this.consumeAmount = consumeAmount;
        }

        /**
         * Boolean accessor named isPersistent, following the is-prefix form for booleans.
         */
        public boolean isPersistent() {
            return persistent;
        }

        public void setPersistent(boolean persistent) {
            this.persistent = persistent;
        }
    }

    //技能实体类
    public static class SkillBean {
        /**
         * The only constructor, so Java supplies no no-argument one and every SkillBean must be
         * built through it. It wraps the single speed in a new ArrayList, so new SkillBean(30,
         * "x") gives getNeedSpeed() a one-element list [30]; countDown, needEnergy and
         * needKeepTime start at 0 and attackBonus at null.
         */
        public SkillBean(int needSpeed, String name) {
            this.name = name;
            // A fresh mutable list is made per object, so adding to one skill's speeds never
            // touches another skill's list.
            this.needSpeed = new ArrayList<>();
            this.needSpeed.add(needSpeed);
        }

        /**
         * Starts false and is only changed through setCool.
         */
        private boolean cool = false;

        public boolean isCool() {
            return cool;
        }

        public void setCool(boolean cool) {
            this.cool = cool;
        }

        private int index = 0;
        private String name;
        private int countDown;
        private int needEnergy;
        private int needKeepTime;
        /**
         * Set by the constructor to a one-element list; setNeedSpeed replaces that list outright
         * instead of adding to it.
         */
        private List<Integer> needSpeed;
        /**
         * No default, so it is null until setAttackBonus is called.
         */
        private List<Integer> attackBonus;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Accessor names use a lower-case "d" (getCountdown) while the field is countDown.
         */
        public int getCountdown() {
            return countDown;
        }

        public void setCountdown(int countDown) {
            this.countDown = countDown;
        }

        public int getNeedEnergy() {
            return needEnergy;
        }

        public void setNeedEnergy(int needEnergy) {
            this.needEnergy = needEnergy;
        }

        public int getNeedKeepTime() {
            return needKeepTime;
        }

        public void setNeedKeepTime(int needKeepTime) {
            this.needKeepTime = needKeepTime;
        }

        /**
         * Returns the live list, so changes made through it alter this skill.
         */
        public List<Integer> getNeedSpeed() {
            return needSpeed;
        }

        public void setNeedSpeed(List<Integer> needSpeed) {
            this.needSpeed = needSpeed;
        }

        public List<Integer> getAttackBonus() {
            return attackBonus;
        }

        public void setAttackBonus(List<Integer> attackBonus) {
            this.attackBonus = attackBonus;
        }

    }

    /**
     * Static nested error record with a type code, an error code and a message; the two ints read
     * 0 when unset.
     */
    public static class RequestError {
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private int type;
        private int errorCode;
        private String message;



        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    //系统联盟
    public class SystemAliances {

        /**
         * Inner class; it has the same ten fields as MeAlliance but the two share no supertype, so
         * one cannot be passed where the other is expected and data must be copied field by field.
         */
        private int energy;
        private int attackBonus;
        /**
         * List of SkillBean entries held by reference; null until set.
         */
        private List<SkillBean> skill;
        private String _id;
        /**
         * createAt and updateAt are longs with no unit conversion applied here; they are stored
         * and returned as given.
         */
        private long createAt;
        private long updateAt;
        private int defenseBonus;
        private int grade;
        private String image;
        private String name;

        public int getDefenseBonus() {
            return defenseBonus;
        }

        public void setDefenseBonus(int defenseBonus) {
            this.defenseBonus = defenseBonus;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getUpdateAt() {
            return updateAt;
        }

        public void setUpdateAt(long updateAt) {
            this.updateAt = updateAt;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public int getEnergy() {
            return energy;
        }

        public void setEnergy(int energy) {
            this.energy = energy;
        }

        public int getAttackBonus() {
            return attackBonus;
        }

        public void setAttackBonus(int attackBonus) {
            this.attackBonus = attackBonus;
        }

        public List<SkillBean> getSkill() {
            return skill;
        }

        public void setSkill(List<SkillBean> skill) {
            this.skill = skill;
        }

    }

    //我所在的联盟
    public class MeAlliance {

        /**
         * Same field set and accessors as SystemAliances, kept as a separate inner class.
         */
        private int energy;
        private int attackBonus;
        private List<SkillBean> skill;
        private String _id;
        private long createAt;
        private long updateAt;
        private int defenseBonus;
        private int grade;
        private String image;
        private String name;

        public int getDefenseBonus() {
            return defenseBonus;
        }

        public void setDefenseBonus(int defenseBonus) {
            this.defenseBonus = defenseBonus;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getUpdateAt() {
            return updateAt;
        }

        public void setUpdateAt(long updateAt) {
            this.updateAt = updateAt;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public int getEnergy() {
            return energy;
        }

        public void setEnergy(int energy) {
            this.energy = energy;
        }

        public int getAttackBonus() {
            return attackBonus;
        }

        public void setAttackBonus(int attackBonus) {
            this.attackBonus = attackBonus;
        }

        public List<SkillBean> getSkill() {
            return skill;
        }

        public void setSkill(List<SkillBean> skill) {
            this.skill = skill;
        }

    }

    //我所在联盟的技能
    public class MeSkill {

        /**
         * Inner class; here skill is a plain int, not a list of SkillBean as in the alliance
         * classes.
         */
        private String _id;

        /**
         * cumulative, canCumulative, hasUsed and historyCumulative are independent ints; no code
         * here relates one to another.
         */
        private int cumulative;

        private int canCumulative;

        private int skill;

        private int countDown;

        private int hasUsed;

        private String accountId;

        private String allianceId;

        private int historyCumulative;

        private long updateAt;

        private long createAt;

        public String getAllianceId() {
            return allianceId;
        }

        public void setAllianceId(String allianceId) {
            this.allianceId = allianceId;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public int getCanCumulative() {
            return canCumulative;
        }

        public void setCanCumulative(int canCumulative) {
            this.canCumulative = canCumulative;
        }

        public int getSkill() {
            return skill;
        }

        public void setSkill(int skill) {
            this.skill = skill;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }


        public long getUpdateAt() {
            return updateAt;
        }

        public void setUpdateAt(long updateAt) {
            this.updateAt = updateAt;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public int getCumulative() {
            return cumulative;
        }

        public void setCumulative(int cumulative) {
            this.cumulative = cumulative;
        }

        public int getHasUsed() {
            return hasUsed;
        }

        public void setHasUsed(int hasUsed) {
            this.hasUsed = hasUsed;
        }

        public int getHistoryCumulative() {
            return historyCumulative;
        }

        public void setHistoryCumulative(int historyCumulative) {
            this.historyCumulative = historyCumulative;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }
    }

    /**
     * An inner class that also extends GameBean, so each instance both is a GameBean and holds a
     * reference to an enclosing GameBean. The extra implements Serializable repeats what extending
     * GameBean already gives.
     */
    public class GameUserInfo extends GameBean implements Serializable {
        private String alliance;

        /**
         * blood and bloodTop are floats, so blood / bloodTop divides in floating point, e.g. 50f /
         * 200f gives 0.25.
         */
        private float blood;
        private float bloodTop;

        private String _id;
        private String name;
        private String allianceName;
        private String socketId;
        /**
         * LocBean is an inner class of GameUserInfo, so a LocBean can only be created through a
         * GameUserInfo instance.
         */
        private LocBean loc;
        private String imageUrl;
        private int grade;
        private boolean online;
        private double distance;
        private long createAt;
        private long updateAt;

        /**
         * energy is a double while energyTop is an int; comparing them promotes the int to double.
         */
        private double energy;
        private int energyTop;

        private double defense;

        public String getAlliance() {
            return alliance;
        }

        public void setAlliance(String alliance) {
            this.alliance = alliance;
        }

        public float getBlood() {
            return blood;
        }

        public void setBlood(float blood) {
            this.blood = blood;
        }

        public float getBloodTop() {
            return bloodTop;
        }

        public void setBloodTop(float bloodTop) {
            this.bloodTop = bloodTop;
        }

        public String getAllianceName() {
            return allianceName;
        }

        public void setAllianceName(String allianceName) {
            this.allianceName = allianceName;
        }

        public double getDefense() {
            return defense;
        }

        public void setDefense(double defense) {
            this.defense = defense;
        }

        public String getSocketId() {
            return socketId;
        }

        public void setSocketId(String socketId) {
            this.socketId = socketId;
        }

        public LocBean getLoc() {
            return loc;
        }

        public void setLoc(LocBean loc) {
            this.loc = loc;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Boolean accessor uses the is-prefix form; its setter sits further down, after the
         * distance pair.
         */
        public boolean isOnline() {
            return online;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public long getUpdateAt() {
            return updateAt;
        }

        public void setUpdateAt(long updateAt) {
            this.updateAt = updateAt;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public double getEnergy() {
            return energy;
        }

        public void setEnergy(double energy) {
            this.energy = energy;
        }

        public int getEnergyTop() {
            return energyTop;
        }

        public void setEnergyTop(int energyTop) {
            this.energyTop = energyTop;
        }

        /**
         * A type string plus a list of doubles; NearStrongholds and NearChests reuse this same
         * type for their loc field.
         */
        public class LocBean implements Serializable {

            private String type;
            /**
             * Stored by reference; setCoordinates keeps the caller's list.
             */
            private List<Double> coordinates;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public List<Double> getCoordinates() {
                return coordinates;
            }

            public void setCoordinates(List<Double> coordinates) {
                this.coordinates = coordinates;
            }
        }
    }


    /**
     * Extends GameBean as an inner class. The protectStatus, fightStatus and trainStatus flags,
     * with grade, drive getHolderState, getHolderStateImage and getStateText, so changing a flag
     * changes all three results.
     */
    public class NearStrongholds extends GameBean {

        /**
         * gatherTime is a long, stored and returned unchanged.
         */
        private long gatherTime;
        private String _id;
        private String name;
        private String declaration;
        private String instruction;
        private double defense;
        private double energy;
        private String ownerId;
        private String image;
        private int grade;
        private long createAt;
        private long updateAt;
        /**
         * Reuses the user location type, which needs a GameUserInfo instance to create.
         */
        private GameUserInfo.LocBean loc;
        /**
         * Double here, read through getTopEnergy and written through setEnergyTop, so the two
         * accessor names do not match.
         */
        private double energyTop;

        private int fightCountDown;

        /**
         * The type is declared inside NearChests, so a value for this field is built through a
         * NearChests instance.
         */
        private NearChests.GuardianBeastBean guardianBeast;
        private String ownerName;
        private String lastFightUserId;
        /**
         * The three status flags below can all be true at once; each reader decides which one
         * wins.
         */
        private boolean fightStatus;
        private boolean trainStatus;
        private boolean protectStatus;
        /**
         * Countdown values are plain ints with no link to the status flags in this class.
         */
        private int countDown;
        private int trainCountDown;
        private int buildCountDown;

        public int getFightCountDown() {
            return fightCountDown;
        }

        public void setFightCountDown(int fightCountDown) {
            this.fightCountDown = fightCountDown;
        }

        public String getLastFightUserId() {
            return lastFightUserId;
        }

        public void setLastFightUserId(String lastFightUserId) {
            this.lastFightUserId = lastFightUserId;
        }

        /**
         * Picks one code from the flags in the order protect, fight, train, so the result is 0, 1,
         * 2 or 4 and never 3. Example: fightStatus and trainStatus both true with protectStatus
         * false gives 4.
         */
        public int getHolderState() {

            // With no flag set, none of the branches run and 0 is returned.
            int state = 0;//正常
            if (protectStatus) {
                state = 1;//保护中---1
            } else if (fightStatus) { //判断有没有在被攻打
                state = 4;//被攻打---4
            } else if (trainStatus) { //判断有没有玩家在训练
                state = 2;//训练中---2
            }

            return state;
        }

        /**
         * Grades 1 to 7 each map to their own detail image; any other grade, such as 0 or 8, keeps
         * the starting value and shows the grade-one image.
         */
        public int getGradeImage() {
            int image = R.drawable.holder_detail_one;
            // Calls getGrade() each time rather than reading the field, so an override of getGrade
            // would change the picture chosen.
            if (getGrade() == 1) {
                image = R.drawable.holder_detail_one;
            } else if (getGrade() == 2) {
                image = R.drawable.holder_detail_two;
            } else if (getGrade() == 3) {
                image = R.drawable.holder_detail_three;
            } else if (getGrade() == 4) {
                image = R.drawable.holder_detail_four;
            } else if (getGrade() == 5) {
                image = R.drawable.holder_detail_five;
            } else if (getGrade() == 6) {
                image = R.drawable.holder_detail_six;
            } else if (getGrade() == 7) {
                image = R.drawable.holder_detail_seven;
            }
            return image;
        }


        //判断当前要塞的状态
        public int getHolderStateImage() {
            // Every branch below assigns imageId, so this starting value is never returned.
            int imageId = R.drawable.point_gradle_one;
            // getHolderState is recomputed from the flags on each call here, up to three times,
            // which gives the same answer as long as the flags do not change in between.
            if (getHolderState() == 1) { //保护中
                // A protected fortress gets a grade-specific protect image.
                if (getGrade() == 1) {
                    imageId = R.drawable.holder_protect1;
                } else if (getGrade() == 2) {
                    imageId = R.drawable.holder_protect2;
                } else if (getGrade() == 3) {
                    imageId = R.drawable.holder_protect3;
                } else if (getGrade() == 4) {
                    imageId = R.drawable.holder_protect4;
                } else if (getGrade() == 5) {
                    imageId = R.drawable.holder_protect5;
                } else if (getGrade() == 6) {
                    imageId = R.drawable.holder_protect6;
                } else if (getGrade() == 7) {
                    imageId = R.drawable.holder_protect7;
                } else {
                    imageId = R.drawable.holder_protect7;
                }
            } else if (getHolderState() == 4) {//被攻击
                imageId = R.drawable.holder_fight;
            } else if (getHolderState() == 2) {//训练中
                imageId = R.drawable.holder_train;
            } else {//普通
                if (getGrade() == 1) {
                    imageId = R.drawable.point_gradle_one;
                } else if (getGrade() == 2) {
                    imageId = R.drawable.point_gradle_two;
                } else if (getGrade() == 3) {
                    imageId = R.drawable.point_gradle_three;
                } else if (getGrade() == 4) {
                    imageId = R.drawable.point_gradle_four;
                } else if (getGrade() == 5) {
                    imageId = R.drawable.point_gradle_five;
                } else if (getGrade() == 6) {
                    imageId = R.drawable.point_gradle_six;
                } else if (getGrade() == 7) {
                    imageId = R.drawable.point_gradle_seven;
                } else {
                    imageId = R.drawable.point_gradle_seven;
                }
            }
            return imageId;
        }

        /**
         * Checks fight first, then protect, then train, an order different from getHolderState.
         * With protectStatus and fightStatus both true, getHolderState returns 1 and the protect
         * image is shown, but this returns the fighting1 text.
         */
        public String getStateText(Context context) {
            // Starts as an empty string, so the result is never null when no flag is set.
            String text = "";
            if (fightStatus) { //判断有没有在被攻打,和训练的返回字眼
                // context is only used inside a branch, so with no flag set the method returns ""
                // without touching it.
                text = context.getString(R.string.fighting1);
            } else if (protectStatus) {
                text = context.getString(R.string.protecting);
            } else if (trainStatus) {
                text = context.getString(R.string.training);
            }
            return text;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        /**
         * Declared after the methods that use it; in Java field order does not affect access, and
         * it reads 0.0 until set.
         */
        private double distance;

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public double getDefense() {
            return defense;
        }

        public void setDefense(double defense) {
            this.defense = defense;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public GameUserInfo.LocBean getLoc() {
            return loc;
        }

        public void setLoc(GameUserInfo.LocBean loc) {
            this.loc = loc;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public long getUpdateAt() {
            return updateAt;
        }

        public void setUpdateAt(long updateAt) {
            this.updateAt = updateAt;
        }

        public String getDeclaration() {
            return declaration;
        }

        public void setDeclaration(String declaration) {
            this.declaration = declaration;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public NearChests.GuardianBeastBean getGuardianBeast() {
            return guardianBeast;
        }

        public void setGuardianBeast(NearChests.GuardianBeastBean guardianBeast) {
            this.guardianBeast = guardianBeast;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }


        /**
         * Read by the image methods above through getGrade().
         */
        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getGatherTime() {
            return gatherTime;
        }

        public void setGatherTime(long gatherTime) {
            this.gatherTime = gatherTime;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public double getEnergy() {
            return energy;
        }

        public void setEnergy(double energy) {
            this.energy = energy;
        }

        public int getBuildCountDown() {
            return buildCountDown;
        }

        public void setBuildCountDown(int buildCountDown) {
            this.buildCountDown = buildCountDown;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        public boolean isFightStatus() {
            return fightStatus;
        }

        public void setFightStatus(boolean fightStatus) {
            this.fightStatus = fightStatus;
        }

        public boolean isTrainStatus() {
            return trainStatus;
        }

        public void setTrainStatus(boolean trainStatus) {
            this.trainStatus = trainStatus;
        }

        public int getTrainCountDown() {
            return trainCountDown;
        }

        public void setTrainCountDown(int trainCountDown) {
            this.trainCountDown = trainCountDown;
        }

        public boolean isProtectStatus() {
            return protectStatus;
        }

        public void setProtectStatus(boolean protectStatus) {
            this.protectStatus = protectStatus;
        }

        /**
         * Returns the energyTop field; the getter name is getTopEnergy while the setter is
         * setEnergyTop.
         */
        public double getTopEnergy() {
            return energyTop;
        }

        public void setEnergyTop(double energyTop) {
            this.energyTop = energyTop;
        }

    }


    /**
     * Extends GameBean as an inner class; fightStatus and grade decide which drawable
     * getChestImage returns.
     */
    public class NearChests extends GameBean {

        /**
         * Field isOpen with accessors isOpen and setOpen.
         */
        private boolean isOpen;
        /**
         * energy and energyTop are ints here, while the fortress keeps them as doubles.
         */
        private int energy;
        private String _id;
        private String name;
        private int energyTop;

        private GameUserInfo.LocBean loc;
        private int grade;

        private GuardianBeastBean guardianBeast;
        private long updateAt;
        private boolean fightStatus;
        private long createAt;

        private String explorer;

        /**
         * Fighting chests use the relicfight set and the others the relic set. Grades 1 to 3 get
         * their own image and every other grade, including 0, negatives and values above 4, gets
         * image 4; the starting value is always overwritten. Example: grade 0 and not fighting
         * gives rungame_relic_4.
         */
        public int getChestImage() {

            int image = R.drawable.rungame_relic_4;
            // Reads the fields directly instead of through the getters.
            if (fightStatus) {

                if (grade == 1) {
                    image = R.drawable.rungame_relicfight_1;
                } else if (grade == 2) {
                    image = R.drawable.rungame_relicfight_2;

                } else if (grade == 3) {
                    image = R.drawable.rungame_relicfight_3;
                } else if (grade == 4) {
                    image = R.drawable.rungame_relicfight_4;
                } else {
                    image = R.drawable.rungame_relicfight_4;
                }
            } else {
                if (grade == 1) {
                    image = R.drawable.rungame_relic_1;
                } else if (grade == 2) {
                    image = R.drawable.rungame_relic_2;

                } else if (grade == 3) {
                    image = R.drawable.rungame_relic_3;
                } else if (grade == 4) {
                    image = R.drawable.rungame_relic_4;
                } else {
                    image = R.drawable.rungame_relic_4;
                }
            }
            return image;
        }

        /**
         * Ignores fightStatus and falls back to relic_1 for grades outside 1 to 4. Example: grade
         * 5 gives relic_1 here but relic_4 from getChestImage when not fighting.
         */
        public int getGradeImage() {
            int image = R.drawable.rungame_relic_1;

            if (grade == 1) {
                image = R.drawable.rungame_relic_1;
            } else if (grade == 2) {
                image = R.drawable.rungame_relic_2;
            } else if (grade == 3) {
                image = R.drawable.rungame_relic_3;
            } else if (grade == 4) {
                image = R.drawable.rungame_relic_4;
            }

            return image;
        }


        public GameUserInfo.LocBean getLoc() {
            return loc;
        }

        public void setLoc(GameUserInfo.LocBean loc) {
            this.loc = loc;
        }

        public boolean isFightStatus() {
            return fightStatus;
        }

        public void setFightStatus(boolean fightStatus) {
            this.fightStatus = fightStatus;
        }

        public long getUpdateAt() {
            return updateAt;
        }

        public void setUpdateAt(long updateAt) {
            this.updateAt = updateAt;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }


        public int getEnergyTop() {
            return energyTop;
        }

        public void setEnergyTop(int energyTop) {
            this.energyTop = energyTop;
        }


        public GuardianBeastBean getGuardianBeast() {
            return guardianBeast;
        }

        public void setGuardianBeast(GuardianBeastBean guardianBeast) {
            this.guardianBeast = guardianBeast;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public String getExplorer() {
            return explorer;
        }

        public void setExplorer(String explorer) {
            this.explorer = explorer;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public int getEnergy() {
            return energy;
        }

        public void setEnergy(int energy) {
            this.energy = energy;
        }


        /**
         * Inner class of NearChests, also used as the type of NearStrongholds.guardianBeast.
         */
        public class GuardianBeastBean {

            /**
             * openProbability and blood are ints while bloodTop is a float, so blood / bloodTop
             * divides in floating point.
             */
            private int openProbability;
            private int blood;
            /**
             * Field isOpen with accessors isOpen and setOpen, the same pattern as the enclosing
             * chest.
             */
            private boolean isOpen;
            private float bloodTop;
            /**
             * List of SkillBean entries held by reference; null until setSkills is called.
             */
            private List<SkillBean> skills;

            public int getOpenProbability() {
                return openProbability;
            }

            public void setOpenProbability(int openProbability) {
                this.openProbability = openProbability;
            }

            public int getBlood() {
                return blood;
            }

            public void setBlood(int blood) {
                this.blood = blood;
            }

            public List<SkillBean> getSkills() {
                return skills;
            }

            public void setSkills(List<SkillBean> skills) {
                this.skills = skills;
            }

            public boolean isOpen() {
                return isOpen;
            }

            public void setOpen(boolean open) {
                isOpen = open;
            }

            public float getBloodTop() {
                return bloodTop;
            }

            public void setBloodTop(float bloodTop) {
                this.bloodTop = bloodTop;
            }


        }
    }

}
