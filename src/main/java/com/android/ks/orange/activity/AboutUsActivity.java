/*
 * Shows the about screen: a title bar whose back action closes it, three rows that copy a contact
 * value to the clipboard, a homepage row that opens a web address, a link to the licensing screen
 * and the app version. Everything is wired once in onCreate. The three copy rows share one
 * clipboard service and one toast message, and each reads its text when clicked, so whatever the
 * layout shows is what gets copied. The skin colour callback does nothing here.
 */
package com.android.ks.orange.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;

public class AboutUsActivity extends BaseActivity {
    ActionBarHelper titleBar;
    TextView homepageView;
    TextView emailView;
    TextView qqView;
    TextView versionView;
    ClipboardManager clipboard;
    private TextView officialAccountView;
    RelativeLayout qqLayout;
    RelativeLayout emailLayout;
    RelativeLayout homepageLayout;
    RelativeLayout officialAccountLayout;
    TextView licensingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);

        // The first listener handles the title bar's back action by finishing this screen; no
        // second listener is passed.
        titleBar = new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        titleBar.setTitle(R.string.about_us, this);
        // Fetched once and shared by all three copy listeners; this is the older text-only
        // clipboard class, so setText replaces the current clip with plain text.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        licensingView = findViewById(R.id.software_licensing);
        versionView = findViewById(R.id.current_v);
        qqLayout = findViewById(R.id.liear_qq);
        emailLayout = findViewById(R.id.liear_email);
        homepageLayout = findViewById(R.id.liear_homepage);
        officialAccountLayout = findViewById(R.id.liear_offical_account);
        qqView = findViewById(R.id.q);
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the trimmed text of the QQ row, so whitespace around it in the layout
                // never reaches the clipboard, then confirms with a single toast.
                clipboard.setText(qqView.getText().toString().trim());
                AppUtils.showSingleToast(getString(R.string.hadcopy));
            }
        });
        emailView = findViewById(R.id.email);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipboard.setText(emailView.getText().toString().trim());
                AppUtils.showSingleToast(getString(R.string.hadcopy));
            }
        });
        officialAccountView = findViewById(R.id.offical_account);

        officialAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipboard.setText(officialAccountView.getText().toString().trim());
                AppUtils.showSingleToast(getResources().getString(R.string.hadcopy));
            }
        });
        homepageView = findViewById(R.id.homepage);
        homepageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The homepage opens only when a network is reachable: the address comes from a
                // string resource and goes to whatever app handles ACTION_VIEW for it. Otherwise a
                // network error toast is shown and nothing starts.
                if (AppUtils.isNetworkAvailable(AboutUsActivity.this)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(getString(R.string.homepage));
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
            }
        });
        licensingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUsActivity.this, LicensingActivity.class));
            }
        });
        try {
            // Flags 0 asks for no extra package details, since only versionName is needed.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The first four characters of versionName are dropped and "V" is put in front, e.g.
            // "xxxx3.1" is shown as "V3.1" after the label; the name must be at least four
            // characters long for substring to succeed.
            versionView.setText(getResources().getString(R.string.set_current_v) + "V" + versionName.substring(4, versionName.length()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnColorChanged(int skinColor) {

    }
}
