/*
 * Stores the AppSettings password and recovery value in a file named "encrypt" under
 * HideFileManager.videoDir on external storage, and fills a dialog list from MessageFile entries.
 * saveSettings joins the two values with a space, hex-encodes them through HexConverter, then
 * Base64-encodes the result. loadSettings reverses those steps and copies the values back into
 * AppSettings. deleteSettings removes the file. The three file methods each build the same path,
 * so a change to one must be made in all three.
 */
package app.gallery.files;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import app.storage.HexConverter;

import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.MessageFile;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SettingsStore {

    /**
     * Appends one item per MessageFile without clearing the adapter first, so a second call adds
     * duplicates. An empty list adds nothing.
     */
    public static void showNotifications(Context context, MaterialSimpleListAdapter listAdapter, List<MessageFile> messageFiles) {
        for(MessageFile messageFile : messageFiles) {
            MaterialSimpleListItem.Builder listItem = new MaterialSimpleListItem.Builder(context);

            listItem.content(messageFile.getName());
            // getReady() picks both the icon and the background color resource.
            listItem.icon(messageFile.getReady() ? R.drawable.ic_check : R.drawable.ic_alert);
            listItem.backgroundColor(ContextCompat.getColor(context, messageFile.getReady() ? R.color.success_color : R.color.error_color));
            listItem.iconPaddingDp(12);

            listAdapter.add(listItem.build());
        }
    }

    public static void loadSettings(AppSettings settings ) {
        try{
            // A missing or unreadable file throws here. The exception is swallowed below, so
            // settings stay unchanged.
            InputStream inputStream = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + File.separator +
                    HideFileManager.videoDir + File.separator + "encrypt" );

            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            StringBuilder text = new StringBuilder();

            // Base64.DEFAULT output contains line breaks, which readLine strips. The lines are
            // therefore joined with no separator to rebuild the encoded text.
            while ((line = buffreader.readLine()) != null)
                text.append(line);

            inputStream.close();

            // stored as "password recoveryEmail"
            String ss[] = HexConverter.decodeHex(new String( Base64.decode(text.toString(), Base64.DEFAULT)) ).split("\\s+");

            // The decoded text is split on runs of whitespace. Fewer than two tokens leaves
            // settings untouched, and any tokens past the second are ignored.
            if(ss.length >=2){
                settings.setFirstStart(false);;
                settings.setAdvancedPasswordProtection(true);
                settings.setPassword(ss[0]);
                settings.setEmailRecoveryPassword(ss[1]);
            }
        }catch (Exception ex){}
    }

    public static void saveSettings(AppSettings settings){

        // If the hex form of this pair reaches 248 characters, HexConverter.ellipsize shortens it,
        // so a long pair is stored shortened.
        String s = settings.getPassword() + " " + settings.getEmailRecoveryPassword() ;

        try {
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + File.separator +
                    HideFileManager.videoDir + File.separator + "encrypt" );
            // Opening the stream truncates any earlier file. Write errors are swallowed, so a
            // failed save gives no signal.
            outputStream.write( Base64. encode(HexConverter.encodeHex(s).getBytes(), Base64.DEFAULT));
            outputStream.close();
        } catch (Exception ex){}
    }

    public static void deleteSettings(){
        File file = new File( Environment.getExternalStorageDirectory().getPath() + File.separator +
                HideFileManager.videoDir + File.separator + "encrypt" );

        // The boolean result is ignored, so a missing file is not treated as an error.
        file.delete();
    }
}
