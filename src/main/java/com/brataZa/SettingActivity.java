/*
 * Settings screen where the user turns the bus alarm on or off, picks its tone and chooses the app
 * text size, all kept in shared preferences. onCreate first applies the stored theme style. It
 * then reads the alarm flag, tone flag and size label to set the on-screen state, and only after
 * that attaches the listeners. The tone and size buttons open dialogs built by CustDialog and
 * CustDialogForSize. Their radio handlers write preferences at once and update the button labels
 * on this screen, and OK only dismisses the dialog.
 */
package com.brataZa;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvevio.util.MyApplication;
import com.galvevio.util.SharedPreferenceUtil;
import com.prinerex.Preferences;
import com.sellevia.mtabustracker.R;

public class SettingActivity extends AppCompatActivity {
    private SwitchCompat mySwitch;
    ImageButton btn_back;
    Button alarmTone,appSize;
    SharedPreferenceUtil mPreferenceSetting;
    TextView statusText;
    ImageView onBtn,offBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored style resource id is applied before super.onCreate and setContentView so the
        // inflated views pick up its text sizes. A size chosen in the size dialog therefore
        // reaches this screen's theme only on the next onCreate.
        getTheme().applyStyle(new Preferences(this).getSize(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mPreferenceSetting = MyApplication.getInstance(SettingActivity.this).getPreferenceSettings();
        final Preferences prefs = new Preferences(SettingActivity.this);

        alarmTone = (Button)findViewById(R.id.alarmTone);
        appSize = (Button)findViewById(R.id.appSize);
        statusText = (TextView)findViewById(R.id.a1);
        mySwitch = (SwitchCompat)findViewById(R.id.alarmOnOff);
        onBtn= (ImageView) findViewById(R.id.onBtn);
        offBtn= (ImageView) findViewById(R.id.offBtn);
        // onBtn and offBtn act as a two-image toggle with one of them visible. Tapping the visible
        // one swaps them and writes the opposite alarm flag, which is the same flag the switch
        // writes.
        onBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtn.setVisibility(View.GONE);
                offBtn.setVisibility(View.VISIBLE);
                SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISALARM(false);

            }
        });
        offBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offBtn.setVisibility(View.GONE);
                onBtn.setVisibility(View.VISIBLE);
                SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISALARM(true);
            }
        });

        // When nothing was saved, getTextSize falls back to the numeric string of a style id. That
        // matches none of the three words, so the button keeps its layout text. Matching ignores
        // case, so a stored "large" still shows "Large".
        String size = prefs.getTextSize();
            if(size.equalsIgnoreCase("Small"))
           {
               appSize.setText("Small");
           }
            if(size.equalsIgnoreCase("Medium"))
            {
                appSize.setText("Medium");
            }
            if(size.equalsIgnoreCase("large"))

            {
                appSize.setText("Large");
            }



        // The initial state is set before the switch listener is attached further down, so
        // setChecked here does not write the flag back to preferences.
        if(SharedPreferenceUtil.getInstance(SettingActivity.this).isAlarm())
        {
            mySwitch.setChecked(true);
            onBtn.setVisibility(View.VISIBLE);
            offBtn.setVisibility(View.GONE);
        }else
        {
            mySwitch.setChecked(false);
            onBtn.setVisibility(View.GONE);
            offBtn.setVisibility(View.VISIBLE);
        }

        // A true tone flag means the app's own reminder_tone, which Alarmservice plays in that
        // case, and is labelled "Default". False means the device's default notification sound,
        // labelled "Device".
        if (SharedPreferenceUtil.getInstance(SettingActivity.this).isTone())
        {
            alarmTone.setText("Default");
        }
        else
        {
            alarmTone.setText("Device");
        }

        // Writes the checked state straight into the alarm flag that Alarmservice checks before it
        // fetches distances or posts its offline reminder.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked)
                {
                    SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISALARM(true);
                }
                else
                {
                    SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISALARM(false);
                }
            }
        });

        btn_back  = (ImageButton)findViewById(R.id.btn_imgback);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alarmTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustDialog();

            }
        });
        appSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustDialogForSize();

            }
        });
    }

    /**
     * Builds and shows the tone dialog. The radio handlers save on each tap, so closing the dialog
     * in any way keeps whatever was last tapped.
     */
    public void CustDialog()
    {
        final Dialog dialog = new Dialog(SettingActivity.this);
        dialog.setContentView(R.layout.content_custome_dialog);
        dialog.setTitle("Sound Setting");

        final RadioButton defaultTone = (RadioButton)dialog.findViewById(R.id.defaultrb);
        final RadioButton AppTone = (RadioButton)dialog.findViewById(R.id.applicationrb);

        // Each handler sets both buttons so that exactly one is checked after a tap. It writes the
        // tone flag and the radio-state flag with the same value, which keeps the two equal.
        defaultTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTone.setChecked(true);
                AppTone.setChecked(false);
                alarmTone.setText("Default");
                SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISTONE(true);
                SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISRADIOBTNCLICK(true);
            }
        });
        AppTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTone.setChecked(false);
                AppTone.setChecked(true);
                alarmTone.setText("Device");
                SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISTONE(false);
                SharedPreferenceUtil.getInstance(SettingActivity.this).setKEY_ISRADIOBTNCLICK(false);
            }
        });

        // The initial radio state comes from the radio-state flag, not the tone flag. When that
        // flag is true, only the default button is set here and the other keeps its layout state.
        if(SharedPreferenceUtil.getInstance(SettingActivity.this).isRadioBtnClick())
        {
            defaultTone.setChecked(true);
        }
        else
        {
            defaultTone.setChecked(false);
            AppTone.setChecked(true);
        }


        Button dialogButton = (Button)dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Builds the size dialog. As in the tone dialog, each tap saves at once and OK only closes the
     * dialog.
     */
    public void CustDialogForSize()
    {
        final Dialog dialog = new Dialog(SettingActivity.this);
        dialog.setContentView(R.layout.content_customesize_dialog);
        dialog.setTitle("Size Setting");

        final RadioButton smallText = (RadioButton)dialog.findViewById(R.id.smallText);
        final RadioButton mediumText = (RadioButton)dialog.findViewById(R.id.MediumText);
        final RadioButton largeText = (RadioButton)dialog.findViewById(R.id.LargeText);
        // Small is checked first as the fallback when the stored label matches no size, for
        // example the unsaved numeric default returned by getTextSize.
        smallText.setChecked(true);

        final Preferences prefs = new Preferences(SettingActivity.this);
        String size = prefs.getTextSize();
        // The saved label is compared without regard to case, so "small", "Small" and "SMALL" all
        // select the same button.
        if(size.equalsIgnoreCase("small"))
        {
            smallText.setChecked(true);
        }
        else if(size.equalsIgnoreCase("Medium"))
        {
            mediumText.setChecked(true);
        }
        else if(size.equalsIgnoreCase("Large"))
        {
            largeText.setChecked(true);
        }

        // Each size handler stores the style id only if the button's own label matches the
        // expected word, but it stores the label text in either case. onCreate and this dialog
        // later compare that label case-insensitively, and the new style is applied at the next
        // onCreate.
        smallText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Preferences prefs = new Preferences(SettingActivity.this);
                String label = smallText.getText().toString();
                if(label.equalsIgnoreCase("small"))
                {
                    prefs.setSize(R.style.FontStyle_Small);
                }
                appSize.setText("Small");
                prefs.setTextSize(label);
            }
        });
        mediumText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Preferences prefs = new Preferences(SettingActivity.this);
                String label = mediumText.getText().toString();
                if(label.equalsIgnoreCase("Medium"))
                {
                    prefs.setSize(R.style.FontStyle_Medium);
                }
                prefs.setTextSize(label);
                appSize.setText("Medium");
            }
        });
        largeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Preferences prefs = new Preferences(SettingActivity.this);
                String label = largeText.getText().toString();
                if(label.equalsIgnoreCase("Large"))
                {
                    prefs.setSize(R.style.FontStyle_Large);
                }
                prefs.setTextSize(label);
                appSize.setText("Large");
            }
        });

        Button dialogButton = (Button)dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

   }
