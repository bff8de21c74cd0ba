/*
 * Shows the recent error messages kept by LogUtil and lets the user email them. Each onStart
 * copies LogUtil.errors into the adapter's list while holding that list's lock, so the screen is a
 * snapshot that later errors do not change until the next start. The send button builds a
 * plain-text report of the device, locale, app version and messages.
 */
package cz.sw.upis.upisand.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ErrorsFragment extends UFragment {


    /**
     * Backing list of the adapter; changed only in reload, which then calls notifyDataSetChanged.
     */
    private List<String> data = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, data);

        View v = inflater.inflate(R.layout.errors_layout, container, false);

        ((ListView) v.findViewById(R.id.errorsList)).setAdapter(adapter);

        ((Button) v.findViewById(R.id.errorSendBut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        return v;
    }

    /**
     * The report body has a device line, an app line with the default locale and versionName, two
     * blank lines, then one message per line. If the package lookup fails, the version is left
     * empty. The mail goes through a chooser, and with no mail app a toast is shown.
     */
    private void sendEmail(){
        StringBuilder content = new StringBuilder();
        content.append("Device: ").append(getDeviceName()).append("\n");

        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        content.append("App: ").append(Locale.getDefault().toString()).append(" ").append(version).append("\n");
        content.append("\n\n");

        for (String msg : data) {
            content.append(msg).append("\n");
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"errors@app.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android PRG error report");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content.toString());

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Device manufacturer, model, Android release and SDK level as one line.
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL + "  " + Build.VERSION.RELEASE + " Sdk: "
                + Build.VERSION.RELEASE + " Api " + Build.VERSION.SDK;
    }


    @Override
    public void onStart() {
        super.onStart();
        reload();
    }

    /**
     * Copies under LogUtil.errors' lock because LogUtil appends to and trims it from any thread.
     * onCreateView must have run first, since adapter is created there.
     */
    public void reload() {
        data.clear();
        synchronized (LogUtil.errors) {
            for (String s : LogUtil.errors) {
                data.add(s);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
