package com.android.ks.orange.net;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerConfigTest {

    private static final String REST = "https://rest.company.example/api/account/login";
    private static final String GAME = "ws://push.example/gamerace/v2/";
    private static final String HEALTH = "http://203.0.113.7:6662/obtainHealthRankingInsight?page=1&pageSize=15";

    private String saved;

    @Before
    public void save() {
        saved = System.getProperty(ServerConfig.PROPERTY);
    }

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty(ServerConfig.PROPERTY);
        } else {
            System.setProperty(ServerConfig.PROPERTY, saved);
        }
    }

    @Test
    public void theSettingMovesEveryBaseAddressToThisMachineAndUnsetLeavesThemAlone() {
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/api/account/login", ServerConfig.host(REST));
        assertEquals("ws://127.0.0.1:8080/gamerace/v2/", ServerConfig.host(GAME));
        assertEquals("http://127.0.0.1:8080/obtainHealthRankingInsight?page=1&pageSize=15",
                ServerConfig.host(HEALTH));

        System.clearProperty(ServerConfig.PROPERTY);
        assertEquals(REST, ServerConfig.host(REST));
        assertEquals(GAME, ServerConfig.host(GAME));
        assertEquals(HEALTH, ServerConfig.host(HEALTH));
    }
}
