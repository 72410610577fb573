/*
 * Cancel handler for the equalizer dialog; it keeps no controller reference and runs nothing.
 */
package app.equalizer;

import android.content.DialogInterface;

//-----Equalizer dialog cancel action-
public class  CancelListener implements DialogInterface.OnCancelListener
{
    public CancelListener(EqualizerController host)
    {}
    @Override
    public void onCancel(DialogInterface dialog)
    {
    }
}
