/*
 * Shows the languages as a list that filters as the user types, and opens the translation editor
 * for the entry tapped.
 */
package com.evrorex.ubuntu.lock.screen.translations;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorex.ubuntu.lock.screen.R;

public class Select extends ListActivity {
	/**
	 * Each entry is "English name, native name". The editor cuts at the first comma to find both
	 * the asset and the save file name, so the English part must come first and hold no comma.
	 */
	String[] lenguajes = { "Arabic, \u0627\u0644\u0639\u0631\u0628\u064A\u0629", "Bulgarian, \u0431\u044A\u043B\u0433\u0430\u0440\u0441\u043A\u0438", "Catalan, català", "Chinese, \u4E2D\u6587", "Croatian, Hrvatski",
			"Czech, \u010Ce\u0161tina", "Danish, dansk", "Dutch, Nederlands", "German, Deutsch", "Greek, \u03B5\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC", "English, English", "French, français",
			"Hebrew, \u05E2\u05B4\u05D1\u05B0\u05E8\u05B4\u05D9\u05EA", "Hindi, \u0939\u093F\u0928\u094D\u0926\u0940", "Hungarian, magyar",
			"Indonesian, Bahasa Indonesia", "Italian, italiano", "Japanese, \u65E5\u672C\u8A9E", "Korean, \uD55C\uAD6D\uC5B4", "Latvian, latvie\u0161u",
			"Lithuanian, lietuvi\u0173", "Norwegian, Norsk", "Polish, polski", "Portuguese, português", "Romanian, român\u0103", "Russian, \u0420\u0443\u0441\u0441\u043A\u0438\u0439",
			"Serbian, \u0441\u0440\u043F\u0441\u043A\u0438", "Slovak, sloven\u010Dina", "Slovenian, sloven\u0161\u010Dina", "Spanish, Español", "Swedish, Svenska", "Tagalog, Tagalog",
			"Thai, \u0E20\u0E32\u0E29\u0E32\u0E44\u0E17\u0E22", "Turkish, Türk\u00E7e", "Ukrainian, \u0423\u043A\u0440\u0430\u0457\u043D\u0441\u044C\u043A\u0430", "Vietnamese, ti\u1EBFng vi\u1EC7t" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setListAdapter(new ArrayAdapter<String>(this, R.layout.translations_select_language, lenguajes));
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(Select.this, ListViewActivity.class);
				// The tapped row's full text, not its position, is passed as "idioma", so
				// reordering the array needs no change in the editor.
				i.putExtra("idioma", ((TextView) view).getText());
				startActivity(i);
			}
		});
	}
}
