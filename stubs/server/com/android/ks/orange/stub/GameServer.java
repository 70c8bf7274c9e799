// A plain stand-in for a game's server: the "gamerace" WebSocket that websocket/PushService talks
// to. It is not the app's real game server, which cannot be had. It keeps a small world in memory
// and answers each request `behavior` with the message types and shapes the client handles.
//
// Frames it sends are {"type", "cause", "content"}; content is always a string (JSON text for
// objects). Around the first position it learns of (a new player's start, or a position a request
// reports far from any known place) it places, deterministically from that position, a few
// strongholds, treasure chests and other riders; each new player also gets a home stronghold.
// Results (energy gathered and filled, skill damage, beast attacks, training gains, fight outcome,
// escape, ride rewards, ranking, near lists) are computed from the requests and from the rules it
// sends to the client in clientConfig.
package com.android.ks.orange.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class GameServer {

    private static final Gson GSON = new Gson();

    // The rules; the same numbers go to the client in clientConfig.
    private static final double START_LNG = 116.397428, START_LAT = 39.90923;
    private static final int NEAR_DISTANCE = 3000, FIGHT_DISTANCE = 100, EXPLORE_KM = 6;
    private static final int FIGHT_SECONDS = 120, TRAIN_SECONDS = 60, PROTECT_SECONDS = 300;
    private static final int USER_BLOOD_B = 1000, USER_ENERGY_B = 1000, BEAST_BLOOD_B = 500;
    private static final double STRONGHOLD_ESCAPE = 0.5, CHEST_ESCAPE = 0.7;
    private static final double STRONGHOLD_PRODUCE = 0.3, CHEST_PRODUCE = 0.6, MOVE_GAME_PRODUCE = 0.5;
    private static final double ENERGY_PER_100M = 2, BLOOD_PER_100M = 10, MOVE_GAME_EVERY_M = 500;
    private static final double BLOOD_PER_MINUTE = 0.01, BEAST_BLOOD_PER_MINUTE = 0.02;
    private static final double ENERGY_PER_HOUR_PER_GRADE = 20;
    // The battle screen recognises the alliance skills by these names: they must equal the values
    // of the app's strings mode_attach, fist_attach, knife_attach and kinfe_two.
    private static final String[] ALLIANCE_SKILLS = {"普通攻击", "重拳", "飞刀", "双刀"};
    private static final int[][] SPEED_RANGES = {{10, 15}, {15, 20}, {20, 25}};
    private static final String[] PLACE_NAMES = {"Stone Gate", "River Fort", "Pine Watch", "Iron Hill",
            "Lantern Tower", "Old Mill", "Red Cliff", "Wind Pass"};
    private static final String[] RIDER_NAMES = {"Swift", "Comet", "Pebble", "Falcon", "Maple", "Drift"};

    private final StubServer server;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Stronghold> strongholds = new ArrayList<>();
    private final List<Chest> chests = new ArrayList<>();
    private final Random random = new Random(20160601L);
    private Alliance alliance;
    private long lastStamp;
    private int serial;
    private final List<String> received = new ArrayList<>();

    public GameServer(StubServer server) {
        this.server = server;
    }

    /** The requests the app's sockets sent, as sent, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The listener for one connection to /gamerace/v2/{accountId}/{token}/{escapeState}. */
    public WebSocketListener newListener(String accountId, String token, String escapeState) {
        return new Session(accountId, token, !"false".equals(escapeState));
    }

    // ---- what goes on the wire (Gson field names are the client's) ----

    static class Loc {
        String type = "Point";
        List<Double> coordinates;

        Loc(double lng, double lat) {
            coordinates = Arrays.asList(lng, lat);
        }

        double lng() { return coordinates.get(0); }

        double lat() { return coordinates.get(1); }
    }

    static class Skill {
        String name;
        List<Integer> needSpeed, attackBonus;
        int needKeepTime, needEnergy, countDown;

        Skill(String name, int minSpeed, int maxSpeed, int keep, int energy, int coolDown, int minHit, int maxHit) {
            this.name = name;
            needSpeed = Arrays.asList(minSpeed, maxSpeed);
            needKeepTime = keep;
            needEnergy = energy;
            countDown = coolDown;
            attackBonus = Arrays.asList(minHit, maxHit);
        }
    }

    static class Beast {
        int blood, openProbability = 100;
        float bloodTop;
        boolean isOpen;
        List<Skill> skills = new ArrayList<>();
    }

    static class Alliance {
        String _id = "orange", name = "Orange", image = "";
        int energy = 1000, attackBonus = 1, defenseBonus = 10, grade = 1;
        long createAt, updateAt;
        List<Skill> skill = new ArrayList<>();
    }

    static class Player {
        String _id, name = "", imageUrl = "", alliance = "orange", allianceName = "Orange", socketId;
        Loc loc;
        int grade = 1, energyTop;
        boolean online;
        double distance, energy, defense;
        float blood, bloodTop;
        long createAt, updateAt;
        transient double exp, moved;
        transient long tickAt, fightEnds;
        transient boolean moving, guided;
        transient Site fight;
        transient Map<String, Double> games = new HashMap<>();
    }

    /** What strongholds and chests share: a place a guardian beast keeps, which can be fought. */
    static class Site {
        String _id, name;
        int grade;
        Loc loc;
        Beast guardianBeast = new Beast();
        boolean fightStatus;
        long createAt, updateAt;
        double distance;
        transient long tickAt;
    }

    static class Stronghold extends Site {
        String declaration = "", ownerId = "-1", ownerName = "", image = "", lastFightUserId = "";
        double energy, energyTop, defense;
        boolean trainStatus, protectStatus;
        transient long trainEnds, protectEnds;
    }

    static class Chest extends Site {
        boolean isOpen;
        int energy, energyTop;
        String explorer = "";
    }

    static class Failure {
        int type, errorCode;
        String message;

        Failure(int type, int errorCode, String message) {
            this.type = type;
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    // ---- one connection ----

    private class Session extends WebSocketListener {
        final String accountId, token;
        final boolean escapeState;
        WebSocket socket;
        Player me;

        Session(String accountId, String token, boolean escapeState) {
            this.accountId = accountId;
            this.token = token;
            this.escapeState = escapeState;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (GameServer.this) {
                socket = webSocket;
                if (!server.isUserToken(token, accountId)) {
                    refuse("user_connect");
                    return;
                }
                me = player(accountId);
                me.online = true;
                me.socketId = Integer.toHexString(System.identityHashCode(this));
                sessions.put(accountId, this);
                // The last battle screen closed without its fight ending: that fight is given up.
                if (!escapeState && me.fight != null) {
                    endFight(me);
                }
                ensureWorld(me.loc.lng(), me.loc.lat());
                send("clientConfig", "", clientConfig());
                send("meAlliance", "user_online", alliance());
                send("meChangedUserInfo", "user_online", tick(me));
                send("meNearUsers", "user_online", nearUsers(me, me.loc, NEAR_DISTANCE));
                send("meNearStrongholds", "user_online", nearSites(strongholds, me.loc, NEAR_DISTANCE));
                send("meStrongholds", "user_online", ownStrongholds(me, me.loc));
                send("meNearChests", "user_online", nearSites(chests, me.loc, NEAR_DISTANCE));
                toNear(me, me.loc, "nearUserOnlineMessage", "user_online", name(me) + " is riding nearby");
                toNear(me, me.loc, "nearChangedUserInfo", "", me);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (GameServer.this) {
                received.add(text);
                JsonObject request;
                try {
                    request = new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    error("userError", "", 900, "Unreadable request");
                    return;
                }
                if (me == null) {
                    refuse(str(request, "behavior"));
                } else {
                    handle(this, str(request, "behavior"), request);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (GameServer.this) {
                if (me != null && sessions.get(accountId) == this) {
                    sessions.remove(accountId);
                    me.online = false;
                    touch(me);
                }
            }
        }

        /** An unknown token: PushService shows the off-line dialog for 8001 and for user_connect. */
        private void refuse(String cause) {
            error("warningError", cause, 8001, "Your sign-in is not valid; please sign in again");
        }

        void send(String type, String cause, Object content) {
            JsonObject frame = new JsonObject();
            frame.addProperty("type", type);
            frame.addProperty("cause", cause);
            frame.addProperty("content", content instanceof String ? (String) content : GSON.toJson(content));
            socket.send(frame.toString());
        }

        void error(String type, String cause, int code, String message) {
            send(type, cause, new Failure("userError".equals(type) ? 1 : 2, code, message));
        }
    }

    // ---- requests ----

    private void handle(Session s, String behavior, JsonObject o) {
        Player me = tick(s.me);
        switch (behavior == null ? "" : behavior) {
            case "user_boot":
                s.send("userBoot", behavior, me.guided ? "false" : "true");
                me.guided = true;
                break;
            case "gather_near_strongholds":
                s.send("meLookUpStrongholds", behavior, nearSites(strongholds, at(o), num(o, "distance")));
                break;
            case "gather_me_strongholds":
                s.send("meStrongholds", behavior, ownStrongholds(me, at(o)));
                break;
            case "gather_near_users":
                s.send("meLookUpUsers", behavior, nearUsers(me, at(o), num(o, "distance")));
                break;
            case "gather_near_chests":
                s.send("meLookUpChests", behavior, nearSites(chests, at(o), num(o, "distance")));
                break;
            case "stronghold_gather_energy":
            case "stronghold_fill_energy":
                moveEnergy(s, behavior, o);
                break;
            case "stronghold_info_update":
                updateInfo(s, o);
                break;
            case "user_fight_with_stronghold":
            case "user_fight_with_chest":
                fight(s, behavior, o);
                break;
            case "stronghold_guardian_beast_training":
                train(s, o);
                break;
            case "defense_exchange":
                exchangeDefense(s, o);
                break;
            case "chest_explore":
                explore(s);
                break;
            case "user_move_to":
                move(s, o);
                break;
            case "obtain_ranked_users":
                s.send("rankedUsers", behavior, ranked(num(o, "pageNumber"), num(o, "pageSize")));
                break;
            default:
                s.error("userError", "" + behavior, 901, "Unknown request " + behavior);
        }
    }

    /** Gathering takes energy out of one's own stronghold; filling puts it in (codes 40xx/50xx). */
    private void moveEnergy(Session s, String behavior, JsonObject o) {
        Player me = s.me;
        boolean gather = behavior.equals("stronghold_gather_energy");
        Stronghold h = (Stronghold) site(strongholds, str(o, "strongholdId"));
        double amount = Math.floor(num(o, "amount"));
        int code = 0;
        String refusal = null;
        if (h == null || !me._id.equals(h.ownerId)) {
            code = 1;
            refusal = "Only the owner can move the energy of this stronghold";
        } else if (tick(h).fightStatus) {
            code = 2;
            refusal = "The stronghold is under attack";
        } else if (amount < 1 || amount > (gather ? h.energy : me.energy) - 1) {
            code = 3;
            refusal = gather ? "The stronghold does not hold that much energy" : "You do not have that much energy";
        } else if (!gather && h.energy + amount > h.energyTop) {
            code = 4;
            refusal = "The stronghold cannot hold that much energy";
        } else if (gather && h.trainStatus) {
            code = 4;
            refusal = "The guardian beast is training";
        }
        if (refusal != null) {
            s.error("warningError", behavior, (gather ? 4000 : 5000) + code, refusal);
            return;
        }
        h.energy += gather ? -amount : amount;
        me.energy += gather ? amount : -amount;
        touch(h);
        touch(me);
        s.send("meChangedStrongholdInfo", behavior, h);
        s.send("meChangedUserInfo", behavior, me);
        toNear(me, h.loc, "nearChangedStrongholdInfo", "", h);
    }

    private void updateInfo(Session s, JsonObject o) {
        Stronghold h = (Stronghold) site(strongholds, str(o, "strongholdId"));
        String name = str(o, "name") == null ? "" : str(o, "name").trim();
        if (h == null || !s.me._id.equals(h.ownerId)) {
            s.error("userError", "stronghold_info_update", 902, "Only the owner can rename this stronghold");
        } else if (name.isEmpty() || units(name) > 9) {
            s.error("userError", "stronghold_info_update", 903, "The name must have 1 to 9 characters"
                    + " (two letters or digits count as one)");
        } else {
            h.name = name;
            h.declaration = str(o, "declaration") == null ? "" : str(o, "declaration");
            touch(h);
            s.send("meChangedStrongholdInfo", "stronghold_info_update", h);
            toNear(s.me, h.loc, "nearChangedStrongholdInfo", "", h);
        }
    }

    private void fight(Session s, String cause, JsonObject o) {
        Player me = s.me;
        boolean onChest = cause.equals("user_fight_with_chest");
        Site site = onChest ? site(chests, str(o, "chestId")) : site(strongholds, str(o, "strongholdId"));
        int over = onChest ? 111 : 211;
        String fightType = str(o, "fightType");
        if (site == null) {
            s.error("userError", cause, over, "This place is gone");
        } else if (!"beginFight".equals(fightType)) {
            if (me.fight != site) {
                s.error("userError", cause, over, "This fight is over");
            } else if (now() > me.fightEnds) {
                endFight(me);
                s.error("userError", cause, 206, "Time is up, the fight is over");
            } else if ("escape".equals(fightType)) {
                escape(s, site, cause);
            } else if ((int) num(o, "attackType") == 2) {
                beastHits(s, site, cause, o);
            } else {
                riderHits(s, site, cause, o);
            }
        } else if (me.fight == site && now() <= me.fightEnds) {
            s.error("userError", cause, onChest ? 104 : 204, "You are already fighting here");
        } else {
            String refusal = null;
            tick(site);
            if (me.fight != null && now() <= me.fightEnds) {
                refusal = "Finish your fight at " + me.fight.name + " first";
            } else if (me.blood < 1) {
                refusal = "You have no blood left; ride a little to recover";
            } else if (site.fightStatus) {
                refusal = site.name + " is being fought by someone else";
            } else if (onChest && ((Chest) site).isOpen) {
                refusal = "This chest is already open";
            } else if (!onChest && me._id.equals(((Stronghold) site).ownerId)) {
                refusal = "This stronghold is yours";
            } else if (!onChest && ((Stronghold) site).protectStatus) {
                refusal = site.name + " is protected for a while";
            } else if (!onChest && ((Stronghold) site).trainStatus) {
                refusal = "The guardian beast of " + site.name + " is training";
            }
            if (refusal != null) {
                s.error("warningError", cause, onChest ? 1002 : 2002, refusal);
                return;
            }
            endFight(me);
            me.fight = site;
            me.fightEnds = now() + (FIGHT_SECONDS + 10) * 1000L;
            site.fightStatus = true;
            if (!onChest) {
                ((Stronghold) site).lastFightUserId = me._id;
            }
            touch(site);
            s.send(onChest ? "meChangedChest" : "meFightedStrongholdInfo", cause, site);
            s.send("meFightBegin", cause, site._id);
            toNear(me, site.loc, "nearFightBegin", cause, name(me) + " attacks " + site.name);
        }
    }

    /** The guardian beast's skill: damage up to its strongest skill's top, paid with the place's energy. */
    private void beastHits(Session s, Site site, String cause, JsonObject o) {
        Player me = s.me;
        List<Skill> skills = site.guardianBeast.skills;
        int damage = (int) Math.max(0, Math.min(skills.get(skills.size() - 1).attackBonus.get(1), num(o, "attackAmount")));
        int consume = (int) Math.max(0, Math.min(num(o, "consumeAmount"), energy(site)));
        addEnergy(site, -consume);
        me.blood = Math.max(0, me.blood - damage);
        s.send("meFighting", cause, attach("2", damage, consume));
        if (me.blood < 1) {
            endFight(me);
            touch(me);
            s.send("meChangedUserInfo", cause, me);
            s.send(site instanceof Chest ? "meChangedChest" : "meFightedStrongholdInfo", cause, site);
            s.send("meFightFailed", cause, "The guardian beast of " + site.name + " defeated you");
            toNear(me, site.loc, "nearFightFailed", cause, name(me) + " lost the fight at " + site.name);
        }
    }

    /**
     * The rider's skill (skillId is its place, 1 to 4, in the alliance's list): damage held to the
     * skill's attack range, its energy paid. A beast at 0 loses: a chest opens and gives its energy;
     * a stronghold changes hands and gives half of what it holds, its beast standing up again.
     */
    private void riderHits(Session s, Site site, String cause, JsonObject o) {
        Player me = s.me;
        List<Skill> skills = alliance().skill;
        Skill skill = skills.get(Math.max(0, Math.min(skills.size() - 1, (int) num(o, "skillId") - 1)));
        if (me.energy < skill.needEnergy) {
            s.error("userError", cause, 207, "Not enough energy for " + skill.name);
            return;
        }
        Beast beast = site.guardianBeast;
        int damage = (int) Math.max(skill.attackBonus.get(0), Math.min(skill.attackBonus.get(1), num(o, "attackAmount")));
        me.energy -= skill.needEnergy;
        beast.blood = Math.max(0, beast.blood - damage);
        s.send("meFighting", cause, attach("1", damage, skill.needEnergy));
        if (beast.blood > 0) {
            return;
        }
        int reward;
        if (site instanceof Chest) {
            Chest chest = (Chest) site;
            reward = chest.energy;
            chest.energy = 0;
            chest.isOpen = beast.isOpen = true;
            chest.explorer = me._id;
        } else {
            Stronghold h = (Stronghold) site;
            reward = (int) (h.energy / 2);
            h.energy -= reward;
            h.ownerId = me._id;
            h.ownerName = name(me);
            h.image = me.imageUrl;
            h.protectStatus = true;
            h.protectEnds = now() + PROTECT_SECONDS * 1000L;
            beast.blood = (int) beast.bloodTop;
        }
        me.energy += reward;
        gain(me, reward);
        endFight(me);
        touch(me);
        s.send("meChangedUserInfo", cause, me);
        s.send(site instanceof Chest ? "meChangedChest" : "meFightedStrongholdInfo", cause, site);
        s.send("meFightSuccess", cause, String.valueOf(reward));
        toNear(me, site.loc, "nearFightSuccess", cause, name(me) + " won the fight at " + site.name);
        toNear(me, site.loc, site instanceof Chest ? "nearChangedChest" : "nearChangedStrongholdInfo", "", site);
    }

    private void escape(Session s, Site site, String cause) {
        if (random.nextDouble() >= (site instanceof Chest ? CHEST_ESCAPE : STRONGHOLD_ESCAPE)) {
            s.send("meEscapeFailed", cause, "The guardian beast blocks your way");
            return;
        }
        endFight(s.me);
        s.send(site instanceof Chest ? "meChangedChest" : "meFightedStrongholdInfo", cause, site);
        s.send("meEscapeSuccess", cause, "You escaped from " + site.name);
        toNear(s.me, site.loc, "nearEscapeSuccess", cause, name(s.me) + " fled from " + site.name);
    }

    private void endFight(Player p) {
        if (p.fight != null) {
            p.fight.fightStatus = false;
            touch(p.fight);
            p.fight = null;
        }
    }

    /**
     * Training one's own guardian beast: each round the rider spends consumeAmount energy and the
     * beast gains gatherAmount (never more than was spent) in power; enough power raises the grade.
     */
    private void train(Session s, JsonObject o) {
        String cause = "stronghold_guardian_beast_training";
        Player me = s.me;
        Stronghold h = (Stronghold) site(strongholds, str(o, "strongholdId"));
        String trainType = str(o, "trainType");
        if (h == null || !me._id.equals(h.ownerId)) {
            s.error("userError", cause, 316, "Only the owner can train this guardian beast");
        } else if ("beginTrain".equals(trainType)) {
            if (tick(h).trainStatus) {
                s.error("userError", cause, 307, "The guardian beast is already training");
            } else if (h.fightStatus) {
                s.error("userError", cause, 316, h.name + " is under attack");
            } else {
                h.trainStatus = true;
                h.trainEnds = now() + (TRAIN_SECONDS + 10) * 1000L;
                touch(h);
                s.send("meChangedStrongholdInfo", cause, h);
                s.send("beginTrain", cause, h._id);
            }
        } else if (!tick(h).trainStatus) {
            s.error("userError", cause, 310, "The training has ended");
        } else if ("endTrain".equals(trainType) || now() > h.trainEnds) {
            h.trainStatus = false;
            touch(h);
            s.send("meChangedStrongholdInfo", cause, h);
            if ("endTrain".equals(trainType)) {
                s.send("endTrain", cause, "Training finished: beast power " + (int) h.guardianBeast.bloodTop);
            } else {
                s.error("userError", cause, 314, "Training time is over");
            }
        } else {
            double spend = Math.max(0, num(o, "consumeAmount"));
            if (me.energy < spend) {
                s.error("userError", cause, 3001, "Not enough energy to train");
                return;
            }
            double got = Math.max(0, Math.min(spend, num(o, "gatherAmount")));
            me.energy -= spend;
            Beast beast = h.guardianBeast;
            beast.bloodTop += got;
            beast.blood = (int) Math.min(beast.bloodTop, beast.blood + got);
            if (h.grade < 7 && beast.bloodTop >= BEAST_BLOOD_B * (h.grade + 1)) {
                h.grade++;
                h.energyTop = 1000 * h.grade;
                beast.skills = beastSkills(h.grade);
                s.send("meStrongholdUpgrade", cause, h.name + " rose to LV" + h.grade);
                toNear(me, h.loc, "notifyUpgradeMessage", cause, h.name + " of " + name(me) + " rose to LV" + h.grade);
            }
            touch(h);
            touch(me);
            s.send("meChangedUserInfo", cause, me);
            s.send("meChangedStrongholdInfo", cause, h);
        }
    }

    /** At one's own stronghold, teaches its beast an alliance skill (skillId 1 to 4) for its energy. */
    private void exchangeDefense(Session s, JsonObject o) {
        Player me = s.me;
        Stronghold h = (Stronghold) site(strongholds, str(o, "strongholdId"));
        List<Skill> skills = alliance().skill;
        int index = (int) num(o, "skillId") - 1;
        if (h == null || !me._id.equals(h.ownerId)) {
            s.error("userError", "defense_exchange", 904, "Only the owner can change the defence");
        } else if (distance(me.loc, h.loc) > FIGHT_DISTANCE) {
            s.error("userError", "defense_exchange", 905, "Go to " + h.name + " first");
        } else if (index < 0 || index >= skills.size() || me.energy < skills.get(index).needEnergy) {
            s.error("userError", "defense_exchange", 906, "You cannot teach that skill");
        } else {
            me.energy -= skills.get(index).needEnergy;
            h.defense += alliance().defenseBonus;
            h.guardianBeast.skills.add(skills.get(index));
            touch(h);
            touch(me);
            s.send("meChangedUserInfo", "defense_exchange", me);
            s.send("meChangedStrongholdInfo", "defense_exchange", h);
        }
    }

    /** One radar round: a chest and a stronghold may turn up within the radar's reach. */
    private void explore(Session s) {
        Player me = s.me;
        String cause = "chest_produce";
        if (random.nextDouble() < CHEST_PRODUCE) {
            Chest c = newChest(random, me.loc, 300 + random.nextDouble() * (EXPLORE_KM * 1000 - 300), 0);
            c.explorer = me._id;
            s.send("nearNewChest", cause, c);
            toNear(me, c.loc, "nearNewChestMessage", cause, name(me) + " found a treasure chest");
            toNear(me, c.loc, "nearChangedChest", "", c);
        }
        if (random.nextDouble() < STRONGHOLD_PRODUCE) {
            Stronghold h = newStronghold(random, me.loc, 300 + random.nextDouble() * (EXPLORE_KM * 1000 - 300), 0);
            s.send("nearNewStronghold", cause, h);
            toNear(me, h.loc, "nearNewStrongholdMessage", cause, name(me) + " found the stronghold " + h.name);
            toNear(me, h.loc, "nearChangedStrongholdInfo", "", h);
        }
    }

    /**
     * A ride: each report moves the rider and pays energy and blood for the metres ridden (at most
     * 1 km a report); each 500 m may bring a treasure game, whose energy a won game pays.
     */
    private void move(Session s, JsonObject o) {
        Player me = s.me;
        String cause = "user_move_to";
        String moveType = "" + str(o, "moveType");
        if (moveType.equals("beginMove")) {
            if (me.fight != null && now() <= me.fightEnds) {
                s.error("userError", cause, 609, "You cannot leave during a fight");
                return;
            }
            me.moving = true;
            me.moved = 0;
            s.send("beginMoveSuccess", cause, String.valueOf((int) num(o, "targetDistance")));
        } else if (moveType.equals("moving")) {
            if (!me.moving) {
                s.error("userError", cause, 609, "No ride has begun");
                return;
            }
            double metres = Math.max(0, Math.min(1000, num(o, "distance")));
            me.loc = new Loc(num(o, "gpsLng"), num(o, "gpsLat"));
            ensureWorld(me.loc.lng(), me.loc.lat());
            double reward = Math.round(metres / 100 * ENERGY_PER_100M);
            me.energy += reward;
            gain(me, reward);
            me.blood = (float) Math.min(me.bloodTop, me.blood + metres / 100 * BLOOD_PER_100M);
            // Games are dealt evenly rather than by luck: the first 500 m mark of a ride brings one,
            // then every (1 / produceProbability)-th mark.
            int marks = (int) ((me.moved + metres) / MOVE_GAME_EVERY_M);
            boolean gameDue = marks > (int) (me.moved / MOVE_GAME_EVERY_M)
                    && (marks - 1) % Math.round(1 / MOVE_GAME_PRODUCE) == 0;
            me.moved += metres;
            touch(me);
            s.send("meChangedUserInfo", cause, me);
            toNear(me, me.loc, "nearChangedUserInfo", "", me);
            if (gameDue) {
                String index = String.valueOf(++serial);
                me.games.put(index, 20.0 * me.grade);
                int[] range = SPEED_RANGES[random.nextInt(SPEED_RANGES.length)];
                Map<String, Object> game = map("isOpen", true, "keepSecond", 10, "countDown", 30,
                        "energy", 20.0 * me.grade, "speedRanges", Arrays.asList(range[0], range[1]));
                s.send("moveGame", cause, map("game", game, "gameIndex", index));
            }
        } else if (moveType.equals("gameFinishSuccess")) {
            Double energy = me.games.remove(str(o, "gameIndex"));
            if (energy == null) {
                s.error("userError", cause, 610, "This treasure game is not yours");
                return;
            }
            me.energy += energy;
            gain(me, energy);
            touch(me);
            s.send("meChangedUserInfo", cause, me);
        } else if (moveType.equals("gameFinishFalied")) {
            me.games.clear();
        } else if (moveType.equals("endMove")) {
            me.moving = false;
            me.games.clear();
            if (num(o, "gpsLat") != 0 || num(o, "gpsLng") != 0) {
                me.loc = new Loc(num(o, "gpsLng"), num(o, "gpsLat"));
            }
            touch(me);
            s.send("meChangedUserInfo", cause, me);
            toNear(me, me.loc, "nearChangedUserInfo", "", me);
        }
    }

    // ---- queries ----

    /** Players within radius of a place, the asking one left out. */
    private List<Player> nearUsers(Player asker, Loc from, double radius) {
        List<Player> near = new ArrayList<>();
        for (Player p : players.values()) {
            p.distance = distance(from, p.loc);
            if (p != asker && p.distance <= radius) {
                near.add(tick(p));
            }
        }
        return near;
    }

    private <T extends Site> List<T> nearSites(List<T> sites, Loc from, double radius) {
        ensureWorld(from.lng(), from.lat());
        List<T> near = new ArrayList<>();
        for (T site : sites) {
            site.distance = distance(from, site.loc);
            if (site.distance <= radius && !(site instanceof Chest && ((Chest) site).isOpen)) {
                near.add(tick(site));
            }
        }
        return near;
    }

    private List<Stronghold> ownStrongholds(Player p, Loc from) {
        List<Stronghold> own = new ArrayList<>();
        for (Stronghold h : strongholds) {
            if (p._id.equals(h.ownerId)) {
                h.distance = distance(from, h.loc);
                own.add(tick(h));
            }
        }
        return own;
    }

    /** All riders by energy, most first; pageNumber counts from 1. */
    private List<Player> ranked(double pageNumber, double pageSize) {
        List<Player> all = new ArrayList<>(players.values());
        Collections.sort(all, (a, b) -> Double.compare(b.energy, a.energy));
        int size = pageSize < 1 ? 20 : (int) pageSize;
        int from = Math.min(all.size(), Math.max(0, ((int) pageNumber - 1) * size));
        return all.subList(from, Math.min(from + size, all.size()));
    }

    // ---- the world ----

    /** The player of an account, made on first sight; name and avatar come from its profile. */
    private Player player(String accountId) {
        Player p = players.get(accountId);
        if (p == null) {
            p = newPlayer(accountId, new Loc(START_LNG, START_LAT), 1);
            p.energy = 500;
            ensureWorld(START_LNG, START_LAT);
            Stronghold home = newStronghold(new Random(accountId.hashCode()), p.loc, 40, 1);
            home.name = "Home base";
            home.ownerId = p._id;
        }
        String[] profile = server.store().gameProfile(accountId);
        if (profile != null) {
            p.name = profile[0] == null ? "" : profile[0];
            p.imageUrl = profile[1] == null ? "" : profile[1];
        }
        for (Stronghold h : strongholds) {
            if (p._id.equals(h.ownerId)) {
                h.ownerName = name(p);
                h.image = p.imageUrl;
            }
        }
        return p;
    }

    private Player newPlayer(String id, Loc loc, int grade) {
        Player p = new Player();
        p._id = id;
        p.loc = loc;
        p.grade = grade;
        p.createAt = p.tickAt = now();
        tops(p);
        p.blood = p.bloodTop;
        touch(p);
        players.put(id, p);
        return p;
    }

    /** Unless a stronghold lies within 2 km, places three of each thing around this position. */
    private void ensureWorld(double lng, double lat) {
        Loc at = new Loc(lng, lat);
        for (Stronghold h : strongholds) {
            if (distance(at, h.loc) < 2000) {
                return;
            }
        }
        Random r = new Random(Math.round(lng * 1000) * 100003L + Math.round(lat * 1000));
        for (int i = 0; i < 3; i++) {
            Player rider = newPlayer("rider-" + (++serial), offset(at, 200 + r.nextDouble() * 1800, r), 1 + r.nextInt(8));
            rider.name = RIDER_NAMES[r.nextInt(RIDER_NAMES.length)] + " " + serial;
            rider.energy = 100 + r.nextInt(900);
            // The first stronghold and chest lie within fighting distance.
            Stronghold h = newStronghold(r, at, i == 0 ? 60 : 300 + r.nextDouble() * 2200, i == 0 ? 1 : 0);
            if (i == 2) {
                h.ownerId = rider._id;
                h.ownerName = rider.name;
            }
            newChest(r, at, i == 0 ? 80 : 300 + r.nextDouble() * 2200, i == 0 ? 1 : 0);
        }
    }

    private Stronghold newStronghold(Random r, Loc around, double metres, int grade) {
        Stronghold h = new Stronghold();
        h._id = "stronghold-" + (++serial);
        h.name = PLACE_NAMES[r.nextInt(PLACE_NAMES.length)];
        h.grade = grade > 0 ? grade : 1 + r.nextInt(4);
        h.loc = offset(around, metres, r);
        h.energyTop = 1000 * h.grade;
        h.energy = 200 + r.nextInt(300) * h.grade;
        h.guardianBeast.bloodTop = BEAST_BLOOD_B * h.grade;
        h.guardianBeast.blood = (int) h.guardianBeast.bloodTop;
        h.guardianBeast.skills = beastSkills(h.grade);
        h.createAt = h.tickAt = now();
        touch(h);
        strongholds.add(h);
        return h;
    }

    private Chest newChest(Random r, Loc around, double metres, int grade) {
        Chest c = new Chest();
        c._id = "chest-" + (++serial);
        c.grade = grade > 0 ? grade : 1 + r.nextInt(4);
        c.name = "Treasure chest LV" + c.grade;
        c.loc = offset(around, metres, r);
        c.energyTop = 400 * c.grade;
        c.energy = c.energyTop / 2 + r.nextInt(c.energyTop / 2);
        c.guardianBeast.bloodTop = BEAST_BLOOD_B * c.grade / 2f;
        c.guardianBeast.blood = (int) c.guardianBeast.bloodTop;
        c.guardianBeast.skills = beastSkills(c.grade);
        c.createAt = c.tickAt = now();
        touch(c);
        chests.add(c);
        return c;
    }

    private static List<Skill> beastSkills(int grade) {
        List<Skill> skills = new ArrayList<>();
        skills.add(new Skill("bite", 0, 0, 0, 20, 8, 20, 40));
        skills.add(new Skill("claw", 0, 0, 0, 35, 10, 40, 70));
        if (grade >= 3) {
            skills.add(new Skill("roar", 0, 0, 0, 60, 15, 80, 120));
        }
        return skills;
    }

    /** Blood comes back with time. */
    private Player tick(Player p) {
        long now = now();
        float before = p.blood;
        p.blood = (float) Math.min(p.bloodTop, p.blood + (now - p.tickAt) / 60000.0 * BLOOD_PER_MINUTE * p.bloodTop);
        p.tickAt = now;
        if (p.blood != before) {
            touch(p);
        }
        return p;
    }

    /** Beasts heal and owned strongholds produce energy with time; fights, protection and training run out. */
    private <T extends Site> T tick(T site) {
        long now = now();
        double minutes = (now - site.tickAt) / 60000.0;
        site.tickAt = now;
        Beast beast = site.guardianBeast;
        if (!site.fightStatus && beast.blood < beast.bloodTop) {
            beast.blood = (int) Math.min(beast.bloodTop, beast.blood + minutes * BEAST_BLOOD_PER_MINUTE * beast.bloodTop);
            touch(site);
        }
        for (Player p : players.values()) {
            if (p.fight == site && now > p.fightEnds) {
                endFight(p);
            }
        }
        if (site instanceof Stronghold) {
            Stronghold h = (Stronghold) site;
            if (!"-1".equals(h.ownerId) && h.energy < h.energyTop) {
                h.energy = Math.min(h.energyTop, h.energy + minutes / 60 * ENERGY_PER_HOUR_PER_GRADE * h.grade);
            }
            if (h.protectStatus && now > h.protectEnds) {
                h.protectStatus = false;
                touch(h);
            }
            if (h.trainStatus && now > h.trainEnds + 60000) {
                h.trainStatus = false;
                touch(h);
            }
        }
        return site;
    }

    /** Energy earned is experience; grade n needs 1000 × n more, and raises blood and energy tops. */
    private void gain(Player p, double earned) {
        p.exp += earned;
        while (p.exp >= 1000 * p.grade) {
            p.exp -= 1000 * p.grade;
            p.grade++;
            tops(p);
        }
    }

    /** The config's bloodConfig and energyConfig: b × (gBaseRatio + gInitRatio × grade). */
    private static void tops(Player p) {
        p.bloodTop = (float) (USER_BLOOD_B * (0.95 + 0.05 * p.grade));
        p.energyTop = (int) (USER_ENERGY_B * (0.9 + 0.1 * p.grade));
    }

    private Alliance alliance() {
        if (alliance == null) {
            alliance = new Alliance();
            alliance.skill.add(new Skill(ALLIANCE_SKILLS[0], 5, 10, 3, 10, 3, 30, 50));
            alliance.skill.add(new Skill(ALLIANCE_SKILLS[1], 10, 15, 3, 20, 5, 50, 90));
            alliance.skill.add(new Skill(ALLIANCE_SKILLS[2], 15, 20, 4, 35, 8, 90, 150));
            alliance.skill.add(new Skill(ALLIANCE_SKILLS[3], 20, 40, 5, 60, 12, 150, 250));
            alliance.createAt = alliance.updateAt = now();
        }
        return alliance;
    }

    private Map<String, Object> clientConfig() {
        List<Double> kRange = Arrays.asList(0.8, 1.2);
        Map<String, Object> user = map("bloodConfig", map("b", USER_BLOOD_B, "gInitRatio", 0.05, "gBaseRatio", 0.95),
                "energyConfig", map("b", USER_ENERGY_B, "gInitRatio", 0.1, "gBaseRatio", 0.9),
                "fightIncreased", map("g", "gInitRatio*grade+gBaseRatio", "gInitRatio", 0.01, "gBaseRatio", 0.6,
                        "z", map("sameCamp", 1.0, "unSameCamp", 1, "noneCamp", 1), "b", 1, "kRationRanges", kRange),
                "userExplore", map("countDown", 30, "maxDistance", EXPLORE_KM),
                "userBloodReturning", map("countDown", 60, "conversion", 1, "baseReturn", BLOOD_PER_100M, "unit", "100m"),
                "coordinates", Arrays.asList(START_LNG, START_LAT), "fightDistance", FIGHT_DISTANCE,
                "navigation", map("rateOfSpeed", 1.0), "resurrectionCountdown", 60, "nearDistance", NEAR_DISTANCE,
                "recoveryBloodPerMinuteCoefficient", BLOOD_PER_MINUTE);
        Map<String, Object> stronghold = map("guardianBeastTrain", map("g", "gInitRatio*grade+gBaseRatio",
                "gInitRatio", 0.01, "gBaseRatio", 0.6, "kRationRanges", kRange, "b", 50),
                "bloodTop", BEAST_BLOOD_B, "nearDistance", NEAR_DISTANCE, "fightCountDown", FIGHT_SECONDS,
                "produceNearMileage", 1000, "fightDistance", FIGHT_DISTANCE, "escapeProbability", STRONGHOLD_ESCAPE,
                "protectedCountDown", PROTECT_SECONDS, "produceProbability", STRONGHOLD_PRODUCE,
                "produceEnergyPerHourCoefficient", ENERGY_PER_HOUR_PER_GRADE, "exchangeDistance", FIGHT_DISTANCE,
                "trainCountDown", TRAIN_SECONDS, "recoveryBloodPerMinuteCoefficient", BEAST_BLOOD_PER_MINUTE);
        // A chest fight lasts as long as a stronghold fight.
        Map<String, Object> chest = map("escapeProbability", CHEST_ESCAPE, "produceChestMileage", 2000,
                "produceNearMileage", 1000, "nearDistance", NEAR_DISTANCE, "produceChestTime", 3600,
                "fightDistance", FIGHT_DISTANCE, "produceDistance", EXPLORE_KM * 1000,
                "produceProbability", CHEST_PRODUCE, "fightCountDown", FIGHT_SECONDS,
                "produceEnergyPerHourCoefficient", 0, "recoveryBloodPerMinuteCoefficient", BEAST_BLOOD_PER_MINUTE);
        List<List<Integer>> ranges = new ArrayList<>();
        for (int[] range : SPEED_RANGES) {
            ranges.add(Arrays.asList(range[0], range[1]));
        }
        Map<String, Object> navigationGame = map("energyCoefficient", 20, "countDown", 30,
                "energyAlgorithm", "energyCoefficient*grade", "produceProbability", MOVE_GAME_PRODUCE,
                "keepSecond", 10, "moveBaseDistance", (int) MOVE_GAME_EVERY_M,
                "produceProbability_backup", MOVE_GAME_PRODUCE, "speedRanges", ranges);
        return map("_id", "gamerace", "name", "gamerace", "navigationGame", navigationGame, "user", user,
                "stronghold", stronghold, "chest", chest);
    }

    // ---- helpers ----

    /** Sends to every other connected player within the near distance of a place. */
    private void toNear(Player actor, Loc place, String type, String cause, Object content) {
        for (Session other : sessions.values()) {
            if (other.me != actor && distance(other.me.loc, place) <= NEAR_DISTANCE) {
                other.send(type, cause, content);
            }
        }
    }

    private static Map<String, Object> attach(String attackType, int amount, int consume) {
        return map("attackType", attackType, "attackAmount", amount, "consumeAmount", consume, "persistent", false);
    }

    private static <T extends Site> T site(List<T> sites, String id) {
        for (T site : sites) {
            if (site._id.equals(id)) {
                return site;
            }
        }
        return null;
    }

    private static double energy(Site site) {
        return site instanceof Chest ? ((Chest) site).energy : ((Stronghold) site).energy;
    }

    private static void addEnergy(Site site, int amount) {
        if (site instanceof Chest) {
            ((Chest) site).energy += amount;
        } else {
            ((Stronghold) site).energy += amount;
        }
    }

    /** A length as the app's rename dialog measures it: a character below 128 counts half. */
    private static int units(String text) {
        int ascii = 0, other = 0;
        for (char c : text.toCharArray()) {
            if (c < 128) {
                ascii++;
            } else {
                other++;
            }
        }
        return other + ascii / 2;
    }

    private static String name(Player p) {
        return p.name.isEmpty() ? "A new rider" : p.name;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Update times only grow, so the client redraws every change it is sent. */
    private void touch(Object thing) {
        lastStamp = Math.max(now(), lastStamp + 1);
        if (thing instanceof Player) {
            ((Player) thing).updateAt = lastStamp;
        } else {
            ((Site) thing).updateAt = lastStamp;
        }
    }

    /** The request's coordinates, [lng, lat]. */
    private static Loc at(JsonObject o) {
        JsonElement c = o.get("coordinates");
        if (c == null || !c.isJsonArray() || c.getAsJsonArray().size() < 2) {
            return new Loc(START_LNG, START_LAT);
        }
        return new Loc(c.getAsJsonArray().get(0).getAsDouble(), c.getAsJsonArray().get(1).getAsDouble());
    }

    private static Loc offset(Loc from, double metres, Random r) {
        double bearing = r.nextDouble() * 2 * Math.PI;
        double dLat = metres * Math.cos(bearing) / 111320.0;
        double dLng = metres * Math.sin(bearing) / (111320.0 * Math.cos(Math.toRadians(from.lat())));
        return new Loc(from.lng() + dLng, from.lat() + dLat);
    }

    /** Metres between two places (haversine). */
    private static double distance(Loc a, Loc b) {
        double dLat = Math.toRadians(b.lat() - a.lat()), dLng = Math.toRadians(b.lng() - a.lng());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat()))
                * Math.cos(Math.toRadians(b.lat())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
