/*
 * Holds the remote game settings parsed from a JSON string in a lazily created shared instance.
 * MainActivity passes the downloaded config text to resolveNetConfigProperties, and only a true
 * result lets startup continue to the update check.
 */
package com.alveLor.IdleGods;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
    private static GameConfig _ins;

    public String sTitle = "";
    public String sDesc = "";
    public String sWebUrl = "";
    public String sImageUrl = "";
    public int nResourceType = 0;
    public String sVerifyUrl = "";
    public String sReportRoot = "";
    public String sUpdateURL = "";
    public String sAgent = "";
    public String sGateServer = "";
    public boolean bReady = false;

    public static GameConfig getInstance() {
        if (_ins == null) {
            _ins = new GameConfig();
        }

        return _ins;
    }

    public Boolean resolveNetConfigProperties(String szResult) {
        JSONObject jObj = null;

        try {
            jObj = new JSONObject(szResult);
        } catch(org.json.JSONException e) {
            // On malformed JSON a toast is shown and jObj stays null, so the check below returns
            // false.
            Toast.makeText(MainActivity.getInstance(), "Application profile parsing failed", Toast.LENGTH_LONG).show();
        }

        if (null == jObj) {
            return false;
        }

        try {
            // getString and getInt throw on a missing key, so the fields read before the missing
            // one are already overwritten, while bReady keeps its previous value and the method
            // returns false.
            sTitle  = jObj.getString("ShareTitle");
            sDesc = jObj.getString("ShareDesc");
            sWebUrl = jObj.getString("ShareWebUrl");
            sImageUrl = jObj.getString("ShareImageUrl");
            nResourceType = jObj.getInt("ShareResourceType");
            sVerifyUrl = jObj.getString("VerifyURL");
            sReportRoot = jObj.getString("ReportRoot");
            sUpdateURL = jObj.getString("UpgradeURL");
            sAgent = jObj.getString("Agent");
            sGateServer = jObj.getString("GateServer");
            bReady = true;
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.getInstance(), "Application profile parsing failed", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

}
