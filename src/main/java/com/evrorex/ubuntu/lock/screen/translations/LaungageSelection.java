/*
 * Shows a filterable list of language names; a tap maps the entry's place in the array to a
 * language code and applies it to the app's resources. It then saves the code as the "language"
 * preference, broadcasts a NEW_LANGUAGE intent and closes the screen.
 */
package com.evrorex.ubuntu.lock.screen.translations;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evrorex.ubuntu.lock.screen.R;
import com.evrorex.ubuntu.lock.screen.utils;

import java.util.Arrays;
import java.util.Locale;

public class LaungageSelection extends ListActivity {
    /**
     * Set by each tap and read right after in the same handler.
     */
    Locale locale;
    Configuration config;

    /**
     * Entry order is load-bearing: the entry's place here picks the language code below, so inserting
     * or reordering entries means renumbering those checks.
     */
    String[] lenguajes = {"Catalan, català","Chinese, 中文","Dutch, Nederlands","English, English","French, français","German, Deutsch","Greek, ελληνικά","Hebrew, עברית","Italian, italiano","Japanese, 日本語","Polish, polski","Portuguese, português","Spanish, Español","Swedish, Svenska","Turkish, Türkçe"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ArrayAdapter<String>(this, R.layout.translations_select_language, lenguajes));

        ListView lv = getListView();

        // Typing narrows the list, so a tapped row's position may not match the array index; the
        // click handler works out the real index itself.
        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped entry's place in lenguajes, also when the list is filtered.
                pos = Arrays.asList(lenguajes).indexOf(parent.getItemAtPosition(pos));
                // For example, "Greek, ελληνικά" sits at index 6 and gives "el"; Hebrew at index 7
                // gives "iw".
                if(pos==0){locale = new Locale("ca");}
                else if(pos==1){locale = new Locale("zh");}
                else if(pos==2){locale = new Locale("nl");}
                else if(pos==3){locale = new Locale("en");}
                else if(pos==4){locale = new Locale("fr");}
                else if(pos==5){locale = new Locale("de");}
                else if(pos==8){locale = new Locale("it");}
                else if(pos==6){locale = new Locale("el");}
                else if(pos==7){locale = new Locale("iw");}
                else if(pos==9){locale = new Locale("ja");}
                else if(pos==10){locale = new Locale("pl");}
                else if(pos==11){locale = new Locale("pt");}
                else if(pos==12){locale = new Locale("es");}
                else if(pos==13){locale = new Locale("sv");}
                else if(pos==14){locale = new Locale("tr");}
                // Copying the current configuration changes only the locale and keeps the other
                // settings as they were.
                config = new Configuration(getResources().getConfiguration());
                config.locale = locale;
                // This updates resources for the running process, but screens already shown keep
                // their text, so the toast asks for a restart.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.restart), Toast.LENGTH_LONG).show();
                // For a Locale built from a language code alone, toString() gives just that code,
                // such as "pt", and that is what is stored.
                utils.setStringPref(getApplicationContext(), "language", locale.toString());
                sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen.NEW_LANGUAGE"));
                LaungageSelection.this.finish();
            }
        });

    }
}
