/*
 * Drives the profile editing screens and checks that each edit reaches both the server's account
 * store and the local SportsDao row. pick() finds the PickerViews of the latest dialog through a
 * depth-first walk of its views (collect). It then calls each wheel's private listener directly
 * and presses OK. Screens started for a result are built from their captured intents, and their
 * results are fed back by hand with receiveResult, child first. The offline cases clear the active
 * network and compare PATCH counts to show that nothing was sent.
 */
package com.android.ks.orange.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.*;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.views.PickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** M6 the profile screen with its pickers, region, nickname and avatar; M7 completing the profile. */
public class ProfileJobsTest extends JobCase {

    /**
     * Assigned at the start of every test; pick() uses it to idle after OK.
     */
    private MainFlow f;

    /** Turns the wheels of the latest picker dialog to the texts given (as a swipe would) and taps OK. */
    private void pick(String... texts) throws Exception {
        // Assumes the latest dialog is an AlertDialog whose wheels are in the same order as texts.
        // Fewer texts leave the remaining wheels unchanged; more texts than wheels throw
        // IndexOutOfBoundsException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<PickerView> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < texts.length; i++) {
            PickerView.OnSelectListener l = ReflectionHelpers.getField(wheels.get(i), "listener");
            l.onItemSelected(texts[i], wheels.get(i).getId());
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        f.idle(50);
    }

    /**
     * Pre-order walk that does not descend into a PickerView, so wheels come out in layout order.
     */
    private static void collect(View v, List<PickerView> out) {
        if (v instanceof PickerView) {
            out.add((PickerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reaches the profile the way a user does: honour tab (index 2), then the avatar, then the
     * started UserInfoActivity is built.
     */
    private UserInfoActivity profileFromHonourTab() throws Exception {
        MainActivity main = f.open(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        f.idle(100);
        main.findViewById(R.id.honor_avatar).performClick();
        return f.open(UserInfoActivity.class, f.started(UserInfoActivity.class));
    }

    @Test
    public void m6_profileEditsReachTheServer() throws Exception {
        f = new MainFlow().signIn("13800000021", true);
        UserInfoActivity u = profileFromHonourTab();
        assertEquals("Runner", text(u, R.id.tv_nickname));
        assertEquals(u.getString(R.string.male), text(u, R.id.tv_sex));

        u.findViewById(R.id.rl_sex).performClick();
        // Item 1 is female: the screen then shows female and the server stores sex "0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        u.findViewById(R.id.rl_height).performClick();
        pick("180");
        u.findViewById(R.id.rl_born).performClick();
        // Year, month and day wheels; the server receives the date as "1985-03-07".
        pick("1985", "03", "07");
        f.await("sex, height, birthday saved", () -> "0".equals(f.account().field("sex"))
                && "180.0".equals(f.account().field("height")) && "1985-03-07".equals(f.account().field("birthday")));
        assertEquals(u.getString(R.string.female), text(u, R.id.tv_sex));

        // No weight known yet: the row still opens the picker. A scale reading arrives; pulling to refresh fetches it.
        assertTrue(u.findViewById(R.id.rl_weight).isEnabled());
        assertEquals(u.getString(R.string.not_input), text(u, R.id.tv_weight));
        // A weight of 70 is posted straight to the server as a scale reading would be, so only a
        // refresh can bring it into the screen.
        MainFlow.call(new Request.Builder().url(ApiUrls.USER_WEIGHT_URL + AppPrefs.getInstance().getAccessTokenPwd())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"data\":70}")).build());
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, in place of a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(u.findViewById(R.id.srl_userinfo), "mListener");
        pull.onRefresh();
        f.await("weight shown", () -> text(u, R.id.tv_weight).startsWith("70.0"));
        assertTrue(text(u, R.id.tv_weight).startsWith("70.0"));
        u.findViewById(R.id.rl_weight).performClick();
        // Whole and decimal wheels: 65 and 5 are saved as "65.5".
        pick("65", "5");
        f.await("weight saved", () -> "65.5".equals(f.account().field("weight")));

        u.findViewById(R.id.rl_nickname).performClick();
        // The intent is kept so the nickname screen's result can be delivered back to this same
        // request later.
        Intent nickIntent = shadowOf(u).getNextStartedActivityForResult().intent;
        UpdateNickActivity nick = f.open(UpdateNickActivity.class, nickIntent);
        ((EditText) nick.findViewById(R.id.nick)).setText("Sprinter");
        nick.findViewById(R.id.btn_save).performClick();
        f.await("nickname saved", nick::isFinishing);
        shadowOf(u).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Sprinter", text(u, R.id.tv_nickname));
        assertEquals("Sprinter", f.account().field("nickName"));

        u.findViewById(R.id.rl_area).performClick();
        Intent areaIntent = shadowOf(u).getNextStartedActivityForResult().intent;
        ProvinceActivity province = f.open(ProvinceActivity.class, areaIntent);
        f.await("located", () -> text(province, R.id.tvlocation).equals("北京市 东城区"));
        ListView provinces = province.findViewById(R.id.province_list);
        // Scans the adapter for the province's index; if the item is missing, the loop runs off
        // the end and the adapter throws.
        int zj = 0;
        while (!"浙江省".equals(provinces.getAdapter().getItem(zj))) {
            zj++;
        }
        provinces.performItemClick(provinces.getAdapter().getView(zj, null, provinces), zj, zj);
        Intent cityIntent = shadowOf(province).getNextStartedActivityForResult().intent;
        CityActivity city = f.open(CityActivity.class, cityIntent);
        ListView cities = city.findViewById(R.id.city_list);
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1); // 宁波市
        // Results are delivered child first: the city to the province screen, then the province
        // screen's result to the profile.
        shadowOf(province).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        shadowOf(u).receiveResult(areaIntent, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        f.await("area saved", () -> "宁波市".equals(f.account().field("city")));
        assertEquals("浙江省", f.account().field("province"));
        assertEquals("浙江省 宁波市", text(u, R.id.tv_area));

        // Avatar from the gallery: crop, upload through the Qiniu SDK, then the profile update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        u.findViewById(R.id.rl_head_img).performClick();
        // Item 1 of the avatar dialog is the gallery, which starts an ACTION_PICK request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = jpeg(new File(u.getCacheDir(), "picture.jpg"), 400, 300);
        shadowOf(u).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writing a 640×640 JPEG at the crop's EXTRA_OUTPUT path does what the crop app would do
        // before it returns RESULT_OK.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 640);
        shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent());
        f.await("avatar saved", () -> f.account().field("imageUrl") != null);
        String url = f.account().field("imageUrl");
        // The upload key is the URL's last segment and starts with "icon_" plus the account's
        // numeroSign.
        String key = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(key.startsWith("icon_" + new SportsDao().getUserField("numeroSign") + "_"));
        assertEquals(f.server.url() + "/" + key, url);
        assertNotNull(f.server.store().file(key));
        assertEquals(url, new SportsDao().getUserField("imageUrl"));
    }

    @Test
    public void m6_refreshKeepsAWholeNumberHeight() throws Exception {
        f = new MainFlow().signIn("13800000025", true);
        UserInfoActivity u = f.open(UserInfoActivity.class);
        // The server answers the height as a whole number.
        ((com.google.gson.JsonObject) ReflectionHelpers.getField(f.account(), "profile")).addProperty("height", 181);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(u.findViewById(R.id.srl_userinfo), "mListener");
        pull.onRefresh();
        f.await("height refreshed", () -> text(u, R.id.tv_height).equals("181" + u.getString(R.string.cm_unit)));
        // The refresh stores "181" locally, not "181.0".
        assertEquals("181", new SportsDao().getUserField("height"));
    }

    /**
     * Creates the parent folders and writes a blank ARGB bitmap of w×h as a quality-90 JPEG.
     */
    private static File jpeg(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void m6_offlineEditSendsNothingAndEmptyNicknameIsRefused() throws Exception {
        f = new MainFlow().signIn("13800000022", true);
        UserInfoActivity u = f.open(UserInfoActivity.class);
        ConnectivityManager cm = (ConnectivityManager) u.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The PATCH count before the edit, compared after the idle to prove no request left late.
        int patches = f.requests("PATCH").size();
        u.findViewById(R.id.rl_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(u.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
        f.idle(300);
        assertEquals(patches, f.requests("PATCH").size());

        // Opened directly with the current nickname as the "nick" extra, with no profile screen
        // behind it.
        UpdateNickActivity nick = f.open(UpdateNickActivity.class,
                new Intent(u, UpdateNickActivity.class).putExtra("nick", "Runner"));
        ((EditText) nick.findViewById(R.id.nick)).setText("");
        nick.findViewById(R.id.btn_save).performClick();
        assertEquals(u.getString(R.string.nickname_notnull), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void m7_incompleteProfileIsCompletedFromMain() throws Exception {
        f = new MainFlow().signIn("13800000023", false);
        // Kept as a controller so the test can drive MainActivity's lifecycle itself later; the
        // incomplete profile makes it start the completion form.
        ActivityController<MainActivity> main = f.build(MainActivity.class, new Intent(f.app, MainActivity.class));
        UpdateUserInfoActivity form = f.open(UpdateUserInfoActivity.class, f.started(UpdateUserInfoActivity.class));
        assertFalse(form.findViewById(R.id.tv_ok).isEnabled());
        form.findViewById(R.id.rl_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // female
        form.findViewById(R.id.rl_born).performClick();
        pick("1992", "11", "30");
        form.findViewById(R.id.rl_height).performClick();
        pick("165");
        // Sex, birthday and height alone leave OK disabled; it is enabled only once weight is set
        // as well.
        assertFalse(form.findViewById(R.id.tv_ok).isEnabled());
        form.findViewById(R.id.rl_weight).performClick();
        pick("52", "0");
        assertTrue(form.findViewById(R.id.tv_ok).isEnabled());
        form.findViewById(R.id.tv_ok).performClick();
        f.await("profile completed", form::isFinishing);
        assertEquals("0", f.account().field("sex"));
        assertEquals("1992-11-30", f.account().field("birthday"));
        assertEquals("165.0", f.account().field("height"));
        assertEquals("52.0", f.account().field("weight"));
        assertEquals("true", CacheManager.getInstance().getCached("isFirstInApp"));
        assertEquals("0", new SportsDao().getUserField("sex"));
        // Locally the height is kept as "165", while the server holds "165.0".
        assertEquals("165", new SportsDao().getUserField("height"));

        // The start-up sync kept no honour for the incomplete profile: the honour tab asks for it,
        // and the user leaves the main screen before the reply is handled. It is only stored.
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Running the pending transaction makes the honour fragment send its request before the
        // user backs out.
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.pause().stop().destroy();
        f.awaitThreadsDone(com.android.ks.orange.fragment.HonorFragment.class);
        f.idle(100);
        // Exactly one honour request was made, and its reply was still stored after the activity
        // was destroyed.
        assertEquals(1, f.requests("user_honor").size());
        assertNotNull(new SportsDao().getHonorInfo());
    }

    @Test
    public void m7_aWeightOnlyChangeIsSentAndOfflineOkIsRefused() throws Exception {
        f = new MainFlow().signIn("13800000024", true);
        UpdateUserInfoActivity form = f.open(UpdateUserInfoActivity.class);
        form.findViewById(R.id.rl_weight).performClick();
        pick("80", "5");
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored for the second tap.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        form.findViewById(R.id.tv_ok).performClick();
        // The completion form uses the Network_anomaly message, unlike the profile screen's
        // Network_error.
        assertEquals(form.getString(R.string.Network_anomaly), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        form.findViewById(R.id.tv_ok).performClick();
        f.await("weight sent", form::isFinishing);
        assertEquals("80.5", f.account().field("weight"));
        // Sex is still the "1" from sign-in: only the weight change was sent.
        assertEquals("1", f.account().field("sex"));
    }
}
