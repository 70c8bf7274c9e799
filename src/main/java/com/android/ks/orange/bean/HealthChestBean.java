package com.android.ks.orange.bean;

import java.util.List;

/**
 * A health chest of the health server: state 0 locked, 1 openable, 2 opened; condition.health is
 * the health value that unlocks it and healthRewardList what it gives.
 */
public class HealthChestBean {
    private int chestId;
    private int state;
    private Condition condition;
    private List<HealthReward> healthRewardList;

    public int getChestId() {
        return chestId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Condition getCondition() {
        return condition;
    }

    public List<HealthReward> getHealthRewardList() {
        return healthRewardList;
    }

    public static class Condition {
        private int health;

        public int getHealth() {
            return health;
        }
    }

    public static class HealthReward {
        private int amount;

        public int getAmount() {
            return amount;
        }
    }
}
