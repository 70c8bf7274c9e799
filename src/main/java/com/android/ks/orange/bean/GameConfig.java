/*
 * Game configuration tree held as mutable beans: the root keeps a navigation-game section, a user
 * section, a stronghold section, a chest section, an identifier and a name, and each section is a
 * static nested class with plain getters and setters. Sections link by reference only: a setter
 * stores the object or list it receives and a getter hands back that same object, so changes made
 * on either side show in the tree. The one method with logic, setBloodTop, forwards to the
 * stronghold section, so that section must be set first. No value is validated or converted, and
 * unset fields stay zero or null.
 */
package com.android.ks.orange.bean;

import java.util.List;

public class GameConfig {

    /**
     * Each section field stays null until its setter runs, so a getter chain such as
     * getNavigationGame().getCountDown() throws NullPointerException while that section is
     * missing.
     */
    private NavigationGameBean navigationGame;
    /**
     * The identifier is kept as an opaque String; nothing here parses or checks its format.
     */
    private String _id;
    private UserBean user;
    private StrongholdBean stronghold;
    /**
     * The chest has no shortcut like setBloodTop; its values are reached only through getChest.
     */
    private ChestBean chest;
    private String name;

    /**
     * Writes through to the current StrongholdBean instead of keeping its own copy, so
     * setBloodTop(500) followed by getStronghold().getBloodTop() gives 500. It dereferences
     * stronghold without a check, so setStronghold must already have been called with a non-null
     * value, and replacing the stronghold later drops the value set here.
     */
    public void setBloodTop(int bloodTop){
        stronghold.setBloodTop(bloodTop);
    }

    public ChestBean getChest() {
        return chest;
    }

    /**
     * Stores the given ChestBean itself, so later edits made through the caller's reference are
     * seen by this config.
     */
    public void setChest(ChestBean chest) {
        this.chest = chest;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NavigationGameBean getNavigationGame() {
        return navigationGame;
    }

    public void setNavigationGame(NavigationGameBean navigationGame) {
        this.navigationGame = navigationGame;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public StrongholdBean getStronghold() {
        return stronghold;
    }

    public void setStronghold(StrongholdBean stronghold) {
        this.stronghold = stronghold;
    }

    /**
     * Holds a single float and is the type of UserBean.navigation; because it is declared directly
     * inside GameConfig, other code can also create it on its own.
     */
    public static class Navigation{
        private float rateOfSpeed; // 比率

        public float getRateOfSpeed() {
            return rateOfSpeed;
        }

        public void setRateOfSpeed(float rateOfSpeed) {
            this.rateOfSpeed = rateOfSpeed;
        }
    }

    /**
     * Settings for the navigation game mode: numeric coefficients, a countdown, a pair of
     * probabilities, timing and distance values, an algorithm name and a list of speed ranges. The
     * fields are independent and none is derived from another.
     */
    public static class NavigationGameBean {
        private double energyCoefficient; // 能量系数
        private int countDown; // 倒计时
        /**
         * Kept as a String; this class does not interpret the text or restrict it to a set of
         * known values.
         */
        private String energyAlgorithm;
        /**
         * produceProbability and produceProbability_backup are two separate doubles: setting one
         * never changes the other, and neither is clamped to 0..1.
         */
        private double produceProbability;
        private int keepSecond;
        private int moveBaseDistance;
        private double produceProbability_backup;
        // 速度范围
        private List<List<Integer>> speedRanges;

        public double getProduceProbability() {
            return produceProbability;
        }

        public void setProduceProbability(double produceProbability) {
            this.produceProbability = produceProbability;
        }

        public double getProduceProbability_backup() {
            return produceProbability_backup;
        }

        public void setProduceProbability_backup(double produceProbability_backup) {
            this.produceProbability_backup = produceProbability_backup;
        }

        public int getKeepSecond() {
            return keepSecond;
        }

        public void setKeepSecond(int keepSecond) {
            this.keepSecond = keepSecond;
        }

        public int getMoveBaseDistance() {
            return moveBaseDistance;
        }

        public void setMoveBaseDistance(int moveBaseDistance) {
            this.moveBaseDistance = moveBaseDistance;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        public double getEnergyCoefficient() {
            return energyCoefficient;
        }

        public void setEnergyCoefficient(double energyCoefficient) {
            this.energyCoefficient = energyCoefficient;
        }

        public String getEnergyAlgorithm() {
            return energyAlgorithm;
        }

        public void setEnergyAlgorithm(String energyAlgorithm) {
            this.energyAlgorithm = energyAlgorithm;
        }

        /**
         * Returns the stored nested list itself, so callers that add or remove ranges change the
         * config. Inner lists may be of any length because nothing here checks their shape, and
         * the result is null until setSpeedRanges runs.
         */
        public List<List<Integer>> getSpeedRanges() {
            return speedRanges;
        }

        public void setSpeedRanges(List<List<Integer>> speedRanges) {
            this.speedRanges = speedRanges;
        }
    }

    /**
     * Player-side settings: blood and energy configs, fight gain, exploration, blood return, a
     * coordinate list, distances and countdowns, a Navigation value and a per-minute recovery
     * coefficient.
     */
    public static class UserBean {
        private BloodConfigBean bloodConfig;
        private EnergyConfigBean energyConfig;
        private FightIncreasedBean fightIncreased; // 战斗增益
        private UserExploreBean userExplore;
        private UserBloodReturningBean userBloodReturning; // 用户修复血量
        /**
         * Coordinates are a bare list of Doubles with no length or order enforced here, so readers
         * must check its size before indexing.
         */
        private List<Double> coordinates;
        /**
         * fightDistance and nearDistance here are separate from the same-named fields in
         * StrongholdBean and ChestBean; changing one section leaves the others as they were.
         */
        private int fightDistance;
        /**
         * Uses the Navigation type declared above, so the only value it carries is rateOfSpeed.
         */
        private Navigation navigation;
        /**
         * Stored as an int with no unit attached, and 0 when it was never set.
         */
        private int resurrectionCountdown;
        private int nearDistance;

        /**
         * The same coefficient name also exists in StrongholdBean and ChestBean. Each is an
         * independent double, so setting it on the user has no effect on the other sections.
         */
        private double recoveryBloodPerMinuteCoefficient;

        public Navigation getNavigation() {
            return navigation;
        }

        public void setNavigation(Navigation navigation) {
            this.navigation = navigation;
        }

        public int getResurrectionCountdown() {
            return resurrectionCountdown;
        }

        public void setResurrectionCountdown(int resurrectionCountdown) {
            this.resurrectionCountdown = resurrectionCountdown;
        }

        public double getRecoveryBloodPerMinuteCoefficient() {
            return recoveryBloodPerMinuteCoefficient;
        }

        public void setRecoveryBloodPerMinuteCoefficient(double recoveryBloodPerMinuteCoefficient) {
            this.recoveryBloodPerMinuteCoefficient = recoveryBloodPerMinuteCoefficient;
        }

        public BloodConfigBean getBloodConfig() {
            return bloodConfig;
        }

        public void setBloodConfig(BloodConfigBean bloodConfig) {
            this.bloodConfig = bloodConfig;
        }

        public EnergyConfigBean getEnergyConfig() {
            return energyConfig;
        }

        public void setEnergyConfig(EnergyConfigBean energyConfig) {
            this.energyConfig = energyConfig;
        }

        public int getFightDistance() {
            return fightDistance;
        }

        public void setFightDistance(int fightDistance) {
            this.fightDistance = fightDistance;
        }

        public int getNearDistance() {
            return nearDistance;
        }

        public void setNearDistance(int nearDistance) {
            this.nearDistance = nearDistance;
        }

        public UserBloodReturningBean getUserBloodReturning() {
            return userBloodReturning;
        }

        public void setUserBloodReturning(UserBloodReturningBean userBloodReturning) {
            this.userBloodReturning = userBloodReturning;
        }

        public FightIncreasedBean getFightIncreased() {
            return fightIncreased;
        }

        public void setFightIncreased(FightIncreasedBean fightIncreased) {
            this.fightIncreased = fightIncreased;
        }

        public UserExploreBean getUserExplore() {
            return userExplore;
        }

        public void setUserExplore(UserExploreBean userExplore) {
            this.userExplore = userExplore;
        }

        public List<Double> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<Double> coordinates) {
            this.coordinates = coordinates;
        }

        // 用户血量配置
        public static class BloodConfigBean {
            /**
             * BloodConfigBean and EnergyConfigBean carry the same three fields, an int and two
             * doubles, but share no supertype. Code written for one cannot be given the other
             * without copying each value.
             */
            private int b;   // B
            private double gInitRatio;
            private double gBaseRatio;

            public int getB() {
                return b;
            }

            public void setB(int b) {
                this.b = b;
            }

            /**
             * The accessor names capitalize the first letter of gInitRatio and gBaseRatio, giving
             * getGInitRatio and getGBaseRatio, and callers must use these exact names.
             */
            public double getGInitRatio() {
                return gInitRatio;
            }

            public void setGInitRatio(double gInitRatio) {
                this.gInitRatio = gInitRatio;
            }

            public double getGBaseRatio() {
                return gBaseRatio;
            }

            public void setGBaseRatio(double gBaseRatio) {
                this.gBaseRatio = gBaseRatio;
            }
        }

        public static class EnergyConfigBean {
            // 能量配置
            private int b;
            /**
             * Defaults to 0.0 until set, and no ordering between gInitRatio and gBaseRatio is
             * enforced.
             */
            private double gInitRatio;
            private double gBaseRatio;

            public int getB() {
                return b;
            }

            public void setB(int b) {
                this.b = b;
            }

            public double getGInitRatio() {
                return gInitRatio;
            }

            public void setGInitRatio(double gInitRatio) {
                this.gInitRatio = gInitRatio;
            }

            public double getGBaseRatio() {
                return gBaseRatio;
            }

            public void setGBaseRatio(double gBaseRatio) {
                this.gBaseRatio = gBaseRatio;
            }
        }
        /**
         * Fight-gain settings: the same int and two ratio doubles as the blood and energy configs,
         * plus a String, a nested ZBean and a list of Doubles.
         */
        public static class FightIncreasedBean {
            private String g;
            private double gInitRatio;
            private double gBaseRatio;
            private ZBean z;
            private int b;
            /**
             * A flat list of Doubles; its length and any pairing of its entries are not checked in
             * this class.
             */
            private List<Double> kRationRanges;

            public String getG() {
                return g;
            }

            public void setG(String g) {
                this.g = g;
            }

            public double getGInitRatio() {
                return gInitRatio;
            }

            public void setGInitRatio(double gInitRatio) {
                this.gInitRatio = gInitRatio;
            }

            public double getGBaseRatio() {
                return gBaseRatio;
            }

            public void setGBaseRatio(double gBaseRatio) {
                this.gBaseRatio = gBaseRatio;
            }

            public int getB() {
                return b;
            }

            public void setB(int b) {
                this.b = b;
            }

            /**
             * Returns the nested ZBean itself, or null when none was set; values set through the
             * returned object change this config.
             */
            public ZBean getZ() {
                return z;
            }

            public void setZ(ZBean z) {
                this.z = z;
            }

            public List<Double> getKRationRanges() {
                return kRationRanges;
            }

            public void setKRationRanges(List<Double> kRationRanges) {
                this.kRationRanges = kRationRanges;
            }

            /**
             * Three camp-related values. sameCamp is a double while unSameCamp and noneCamp are
             * ints, so only sameCamp can keep a fractional part, and passing a fractional value to
             * the int setters needs an explicit cast to compile.
             */
            public static class ZBean {
                private double sameCamp;
                private int unSameCamp;
                private int noneCamp;

                public double getSameCamp() {
                    return sameCamp;
                }

                public void setSameCamp(double sameCamp) {
                    this.sameCamp = sameCamp;
                }

                public int getUnSameCamp() {
                    return unSameCamp;
                }

                public void setUnSameCamp(int unSameCamp) {
                    this.unSameCamp = unSameCamp;
                }

                public int getNoneCamp() {
                    return noneCamp;
                }

                public void setNoneCamp(int noneCamp) {
                    this.noneCamp = noneCamp;
                }
            }
        }

        /**
         * Exploration settings made of two ints, a countdown and a maximum distance; nothing
         * checks that either one is positive.
         */
        public static class UserExploreBean {
            private int countDown;
            private int maxDistance;

            public int getMaxDistance() {
                return maxDistance;
            }

            public void setMaxDistance(int maxDistance) {
                this.maxDistance = maxDistance;
            }

            public int getCountDown() {
                return countDown;
            }

            public void setCountDown(int countDown) {
                this.countDown = countDown;
            }
        }

        /**
         * Blood-return settings: an int countdown, an int conversion value, a double base amount
         * and a unit String. The class only stores them and performs no conversion itself.
         */
        public static class UserBloodReturningBean {
            private int countDown;
            private int conversion;
            private double baseReturn;
            private String unit;

            public int getCountDown() {
                return countDown;
            }

            public void setCountDown(int countDown) {
                this.countDown = countDown;
            }

            /**
             * The unit is free text, and nothing in this class ties it to countDown or baseReturn.
             */
            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public double getBaseReturn() {
                return baseReturn;
            }

            public void setBaseReturn(double baseReturn) {
                this.baseReturn = baseReturn;
            }

            public int getConversion() {
                return conversion;
            }

            public void setConversion(int conversion) {
                this.conversion = conversion;
            }
        }
    }

    /**
     * Stronghold settings: a nested GuardianBeastTrainBean, the blood cap that
     * GameConfig.setBloodTop writes, distances, several countdowns, probabilities, and energy and
     * recovery coefficients.
     */
    public static class StrongholdBean {

        private GuardianBeastTrainBean guardianBeastTrain;
        private int bloodTop; // 血量上限
        private int nearDistance;
        private  int fightCountDown;
        private int produceNearMileage;
        private int fightDistance;
        private double escapeProbability; // 逃跑概率
        private int protectedCountDown;
        private double produceProbability;

        public double getEscapeProbability() {
            return escapeProbability;
        }

        public void setEscapeProbability(double escapeProbability) {
            this.escapeProbability = escapeProbability;
        }

        /**
         * These four fields are declared after the escapeProbability accessors; where a field sits
         * in the class body does not affect how any method uses it.
         */
        private double produceEnergyPerHourCoefficient;
        /**
         * exchangeDistance is stored on its own and is not compared with fightDistance or
         * nearDistance here.
         */
        private int exchangeDistance;
        private int trainCountDown;
        private double recoveryBloodPerMinuteCoefficient;

        public GuardianBeastTrainBean getGuardianBeastTrain() {
            return guardianBeastTrain;
        }

        public void setGuardianBeastTrain(GuardianBeastTrainBean guardianBeastTrain) {
            this.guardianBeastTrain = guardianBeastTrain;
        }

        public int getFightCountDown() {
            return fightCountDown;
        }

        public void setFightCountDown(int fightCountDown) {
            this.fightCountDown = fightCountDown;
        }

        public int getTrainCountDown() {
            return trainCountDown;
        }

        public void setTrainCountDown(int trainCountDown) {
            this.trainCountDown = trainCountDown;
        }

        public int getExchangeDistance() {
            return exchangeDistance;
        }

        public void setExchangeDistance(int exchangeDistance) {
            this.exchangeDistance = exchangeDistance;
        }

        public double getProduceEnergyPerHourCoefficient() {
            return produceEnergyPerHourCoefficient;
        }

        public void setProduceEnergyPerHourCoefficient(double produceEnergyPerHourCoefficient) {
            this.produceEnergyPerHourCoefficient = produceEnergyPerHourCoefficient;
        }

        public int getBloodTop() {
            return bloodTop;
        }

        /**
         * GameConfig.setBloodTop also reaches this setter, so both paths write the same field.
         */
        public void setBloodTop(int bloodTop) {
            this.bloodTop = bloodTop;
        }

        public int getNearDistance() {
            return nearDistance;
        }

        public void setNearDistance(int nearDistance) {
            this.nearDistance = nearDistance;
        }

        public int getProtectedCountDown() {
            return protectedCountDown;
        }

        public void setProtectedCountDown(int protectedCountDown) {
            this.protectedCountDown = protectedCountDown;
        }

        public int getProduceNearMileage() {
            return produceNearMileage;
        }

        public void setProduceNearMileage(int produceNearMileage) {
            this.produceNearMileage = produceNearMileage;
        }

        public int getFightDistance() {
            return fightDistance;
        }

        public void setFightDistance(int fightDistance) {
            this.fightDistance = fightDistance;
        }

        public double getRecoveryBloodPerMinuteCoefficient() {
            return recoveryBloodPerMinuteCoefficient;
        }

        public void setRecoveryBloodPerMinuteCoefficient(double recoveryBloodPerMinuteCoefficient) {
            this.recoveryBloodPerMinuteCoefficient = recoveryBloodPerMinuteCoefficient;
        }

        public double getProduceProbability() {
            return produceProbability;
        }

        public void setProduceProbability(double produceProbability) {
            this.produceProbability = produceProbability;
        }

        /**
         * Training settings with the same five fields as FightIncreasedBean, without its nested
         * ZBean. The two types are unrelated, so values must be copied field by field to move
         * between them.
         */
        public static class GuardianBeastTrainBean {
            private String g;
            private double gInitRatio;
            private double gBaseRatio;
            private List<Double> kRationRanges;
            private int b;

            public double getGBaseRatio() {
                return gBaseRatio;
            }

            public void setGBaseRatio(double gBaseRatio) {
                this.gBaseRatio = gBaseRatio;
            }

            public int getB() {
                return b;
            }

            public void setB(int b) {
                this.b = b;
            }

            public String getG() {
                return g;
            }

            public void setG(String g) {
                this.g = g;
            }

            public double getGInitRatio() {
                return gInitRatio;
            }

            public void setGInitRatio(double gInitRatio) {
                this.gInitRatio = gInitRatio;
            }

            /**
             * Returns the stored list itself, which is null until setKRationRanges is called.
             */
            public List<Double> getKRationRanges() {
                return kRationRanges;
            }

            public void setKRationRanges(List<Double> kRationRanges) {
                this.kRationRanges = kRationRanges;
            }
        }
    }

    /**
     * Chest settings: probabilities, several mileage, distance and time values, a fight countdown,
     * and energy and recovery coefficients, with no references to the other sections.
     */
    public static class ChestBean {

        private double escapeProbability;
        /**
         * produceChestMileage, produceNearMileage and produceDistance are three separate ints, and
         * none is computed from another.
         */
        private int produceChestMileage;
        private int produceNearMileage;
        private int nearDistance;
        /**
         * produceChestTime is stored with no unit and is 0 until set.
         */
        private int produceChestTime;
        private int fightDistance;
        private  int produceDistance;
        /**
         * Independent of the same-named fields in StrongholdBean and NavigationGameBean, and no
         * range check keeps it within 0..1.
         */
        private double produceProbability;
        /**
         * The chest and the stronghold each keep their own fightCountDown; setting one leaves the
         * other unchanged.
         */
        private int fightCountDown;
        private double produceEnergyPerHourCoefficient; // 时均产能
        private double recoveryBloodPerMinuteCoefficient;

        public double getProduceEnergyPerHourCoefficient() {
            return produceEnergyPerHourCoefficient;
        }

        public void setProduceEnergyPerHourCoefficient(double produceEnergyPerHourCoefficient) {
            this.produceEnergyPerHourCoefficient = produceEnergyPerHourCoefficient;
        }

        public double getRecoveryBloodPerMinuteCoefficient() {
            return recoveryBloodPerMinuteCoefficient;
        }

        public void setRecoveryBloodPerMinuteCoefficient(double recoveryBloodPerMinuteCoefficient) {
            this.recoveryBloodPerMinuteCoefficient = recoveryBloodPerMinuteCoefficient;
        }

        public int getProduceDistance() {
            return produceDistance;
        }

        public void setProduceDistance(int produceDistance) {
            this.produceDistance = produceDistance;
        }

        public double getProduceProbability() {
            return produceProbability;
        }

        public void setProduceProbability(double produceProbability) {
            this.produceProbability = produceProbability;
        }

        public double getEscapeProbability() {
            return escapeProbability;
        }

        public void setEscapeProbability(double escapeProbability) {
            this.escapeProbability = escapeProbability;
        }

        public int getFightDistance() {
            return fightDistance;
        }

        public void setFightDistance(int fightDistance) {
            this.fightDistance = fightDistance;
        }

        public int getNearDistance() {
            return nearDistance;
        }

        public void setNearDistance(int nearDistance) {
            this.nearDistance = nearDistance;
        }

        public int getProduceNearMileage() {
            return produceNearMileage;
        }

        public void setProduceNearMileage(int produceNearMileage) {
            this.produceNearMileage = produceNearMileage;
        }

        public int getFightCountDown() {
            return fightCountDown;
        }

        public void setFightCountDown(int fightCountDown) {
            this.fightCountDown = fightCountDown;
        }

        public int getProduceChestTime() {
            return produceChestTime;
        }

        public void setProduceChestTime(int produceChestTime) {
            this.produceChestTime = produceChestTime;
        }

        public int getProduceChestMileage() {
            return produceChestMileage;
        }

        public void setProduceChestMileage(int produceChestMileage) {
            this.produceChestMileage = produceChestMileage;
        }
    }
}
