/*
 * Holds branding colours and an optional logo URL, and caches one current instance in a static
 * field. fromJSONObject starts from the defaults, overrides whichever keys are present and
 * replaces the cache. saveBranding writes the raw JSON to the private file currentBranding, and on
 * first use getCurrentBranding reads that file back through fromJSONObject. resetBranding deletes
 * the file and clears the cache so the next lookup rereads it. The shared ImageLoader is built by
 * fromJSONObject and used by displayCustomLogo.
 */
package com.talvalor.olnetworking_lib.branding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.talvalor.olnetworking_lib.http.ImageLoader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Branding{
    private String mCustomColor;
    private String mCustomAccentColor;
    private String mLogo;
    /**
     * Null until getCurrentBranding or fromJSONObject sets it; saveBranding leaves it unchanged.
     */
    private static Branding currentBranding = null;
    private static ImageLoader imageLoader;



    public static Branding defaultBranding() {
        Branding defaultBranding = new Branding();
        // mLogo stays null here, so a default branding never shows a logo.
        defaultBranding.mCustomColor = "#2AABDC";
        defaultBranding.mCustomAccentColor = "#000000";
        return  defaultBranding;
    }

    public static Branding getCurrentBranding(Context mContext) {

        // Once cached, the instance is returned without rereading the file, even after a later
        // saveBranding.
        if(currentBranding == null)
            currentBranding = readBranding(mContext);
        return currentBranding;
    }

    public static Branding fromJSONObject(JSONObject branding_json, Context _context) {

        Branding branding;
        try {
            branding = defaultBranding();
            imageLoader = new ImageLoader(_context);

            if (branding_json.has("custom_color") && branding_json.getString("custom_color") != null ) {
                branding.mCustomColor = branding_json.getString("custom_color");
            }
            if (branding_json.has("custom_accent_color") && branding_json.getString("custom_accent_color") != null ) {
                branding.mCustomAccentColor = branding_json.getString("custom_accent_color");
            }
            // A logo given as the text "null", in any letter case, leaves mLogo unset.
            if (branding_json.has("logo") && !branding_json.getString("logo").equalsIgnoreCase("null")) {
                branding.mLogo = branding_json.getString("logo");
            }
            currentBranding = branding;

        } catch (JSONException e) {
            // On a JSONException the defaults are returned and the cache keeps its previous value.
            branding = defaultBranding();
        }
        return branding;
    }

    public static void resetBranding (Context mContext) {
        try {
            // deleteFile looks in the same files directory that saveBranding and readBranding
            // build their paths from.
            mContext.deleteFile("currentBranding");
            currentBranding = null;
        } catch (Exception ex) {

        }
    }

    public static void saveBranding(Context mContext, JSONObject brandingJSON) {
        try {
            String path = mContext.getFilesDir().getPath() + "/currentBranding";
            FileOutputStream fos = new FileOutputStream(path);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // writeUTF stores a length prefix and the text after the object stream header;
            // readBranding reads these back in the same way.
            os.writeUTF(brandingJSON.toString());

            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static Branding readBranding(Context mContext) {
        Branding branding;
        try{
            String path = mContext.getFilesDir().getPath() + "/currentBranding";
            FileInputStream fis = new FileInputStream(path);
            ObjectInputStream is = new ObjectInputStream(fis);
            String JSONString = is.readUTF();
            is.close();

            JSONObject obj = new JSONObject(JSONString);
            branding = fromJSONObject(obj, mContext);
        } catch (Exception ex) {
            // A missing or unreadable file gives the defaults, and getCurrentBranding then caches
            // them.
            branding = defaultBranding();
        }
        return branding;
    }


    public int getCustomColor() {
        // parseColor turns "#2AABDC" into the opaque colour 0xFF2AABDC; a string it cannot parse
        // makes it throw IllegalArgumentException.
        return Color.parseColor(this.mCustomColor);
    }
    public void displayCustomLogo(ImageView imageView) {
        if (mLogo != null) {
            imageLoader.DisplayImage(mLogo, imageView);
        }
    }
    public ColorDrawable getCustomColorDrawable() {
        return new ColorDrawable(getCustomColor());
    }

}
