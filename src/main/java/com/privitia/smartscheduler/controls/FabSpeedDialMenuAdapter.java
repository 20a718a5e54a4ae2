/*
 * Supplies the speed-dial menu of a floating action button. getCount fixes how many entries
 * appear, getMenuItem builds each entry's icon and label by position, and onMenuItemClick routes a
 * tap at that same position to one method of the ItemClickEvent listener registered through
 * onItemClick. Both methods number positions the same way, so adding or reordering an entry means
 * changing getMenuItem, onMenuItemClick and getCount together.
 */
package com.privitia.smartscheduler.controls;

import android.content.Context;

import com.privitia.smartscheduler.R;

import uk.co.markormesher.android_fab.SpeedDialMenuAdapter;
import uk.co.markormesher.android_fab.SpeedDialMenuItem;

public class FabSpeedDialMenuAdapter extends SpeedDialMenuAdapter {

    public interface ItemClickEvent{
        void onAlarmClick();
        void onSMSClick();
        void onSMSAutoReplyClick();
        void onWhatsApp();
        void onVolumeClick();
        void onWifiClick();
        void onEmailClick();
        void onForwardClick();
    }

    /**
     * Stores the listener. A later call replaces it, and passing null sends taps to the library's
     * own handling.
     */
    public void onItemClick(ItemClickEvent ev){
        _itemClickEvent = ev;
    }

    ItemClickEvent _itemClickEvent;

    @Override
    public int getCount(){
        // The menu asks only for positions 0 to 5, so six entries are shown.
        return 6;
    }

    @Override
    public SpeedDialMenuItem getMenuItem(Context context, int position){

        if(position == 0)
            return new SpeedDialMenuItem(context, R.drawable.ic_email, R.string.pg_event_btn_menu_email);
        else
        if (position == 1)
            return new SpeedDialMenuItem(context, R.drawable.ic_sms, R.string.pg_event_btn_menu_sms);
        else
        if (position == 2)
            return new SpeedDialMenuItem(context, R.drawable.ic_sms, R.string.pg_event_btn_menu_sms_auto_reply);
        else
        if (position == 3)
            return new SpeedDialMenuItem(context, R.drawable.ic_sms, R.string.frg_title_sms_forward_task);
        else
        if (position == 4)
            return new SpeedDialMenuItem(context, R.drawable.ic_sms, R.string.frg_title_sms_whats_task);
        else
        if (position == 5)
            return new SpeedDialMenuItem(context, R.drawable.ic_alarm, R.string.pg_event_btn_menu_alarm);
        // Any position past 5 gets the volume entry, matching the default branch in
        // onMenuItemClick.
        return new SpeedDialMenuItem(context, R.drawable.ic_volume, R.string.pg_event_btn_menu_volume);
    }

    @Override
    public float fabRotationDegrees() {
        return 135;
    }

    @Override
    public boolean onMenuItemClick(int position){
        // Without a listener the tap is passed to the library's handling instead of being reported
        // as handled here.
        if(_itemClickEvent != null){
            switch (position) {
                case 0:
                    _itemClickEvent.onEmailClick();
                    break;
                case 1:
                    _itemClickEvent.onSMSClick();
                    break;
                case 2:
                    _itemClickEvent.onSMSAutoReplyClick();
                    break;
                case 3:
                    _itemClickEvent.onForwardClick();
                    break;
                case 4:
                    _itemClickEvent.onWhatsApp();
                    break;
                case 5:
                    _itemClickEvent.onAlarmClick();
                    break;
                default:
                    _itemClickEvent.onVolumeClick();
                    break;
            }
            return true;
        }
        return super.onMenuItemClick(position);
    }
}
