/*
 * Builds the open source credits page of the about pager. onCreateView inflates a layout of
 * TextViews, one for each credited project. For each of them, showTextViewAndLicense attaches a
 * click listener that opens a dialog with the matching license string resource. Each text view id
 * passed in must exist in fragment_open_source, because the listener is set directly on the result
 * of the lookup.
 */
package com.talsavia.scvoicememo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragmentOpenSource extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_open_source, container, false);
        //检视按钮和许可协议 开始
        showTextViewAndLicense(view, R.id.txt_arthurhub_android_image_cropper, R.string.arthurhub_android_image_cropper_license);
        // Each call pairs a text view id with the license string shown when that view is tapped.
        // Adding a credit takes a new view in the layout and one more call here.
        showTextViewAndLicense(view, R.id.txt_gcacace_android_signaturepad, R.string.gcacace_android_signaturepad_license);
        showTextViewAndLicense(view, R.id.txt_google_guava, R.string.google_guava_license);
        showTextViewAndLicense(view, R.id.txt_google_material_design_icons, R.string.google_material_design_icons_license);
        showTextViewAndLicense(view, R.id.txt_googlesamples_android_play_billing, R.string.googlesamples_android_play_billing_license);
        showTextViewAndLicense(view, R.id.txt_greenrobot_greendao, R.string.greenrobot_greendao_license);
        showTextViewAndLicense(view, R.id.txt_icons_made_by_freepik, R.string.icons_made_by_freepik_license);
        showTextViewAndLicense(view, R.id.txt_jaydeepw_audio_wife, R.string.jaydeepw_audio_wife_license);
        showTextViewAndLicense(view, R.id.txt_justasm_draglinearlayout, R.string.justasm_draglinearlayout_license);
        showTextViewAndLicense(view, R.id.txt_nostra13_android_universal_image_loader, R.string.nostra13_android_universal_image_loader_license);
        showTextViewAndLicense(view, R.id.txt_xdtianyu_colorpicker, R.string.xdtianyu_colorpicker_license);
        showTextViewAndLicense(view, R.id.txt_yukuku_ambilwarna, R.string.yukuku_ambilwarna_license);
        //检视按钮和许可协议 结束
        return view;
    }
    //显示单个按钮的文字说明或许可协议
    private void showTextViewAndLicense(View parent, int textViewId, final int licenseStringId)
    {
        // licenseStringId is final so the anonymous listener can capture it. The string is
        // resolved when the view is tapped, not when the listener is set up.
        TextView textView = (TextView) parent.findViewById(textViewId);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog has a message and no buttons, so it closes through back or a tap
                // outside, which is the builder's default cancelable behaviour.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(licenseStringId))
                        .show();
            }
        });
    }
}
