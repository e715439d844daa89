/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): the choice of a map app,
 * which then shows the address.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class MapSelectDialog extends DialogFragment {
    private final ArrayList<String> mapPackages;
    private final String address;

    public MapSelectDialog(ArrayList<String> mapPackages, String address) {
        this.mapPackages = mapPackages;
        this.address = address;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(mapPackages.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)))
                                .setPackage(mapPackages.get(which)));
                    }
                }).create();
    }
}
