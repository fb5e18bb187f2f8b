/*
 * Lets the user edit one language's translation of the app strings next to the default strings. On
 * create, a background task reads the language's asset file and the default asset file line by
 * line. It takes the text out of each non-numeric string or item line and pairs the two files'
 * texts by position into list rows. The raw language lines stay in a shared field. Saving writes
 * the edited row values back into those lines and writes them to a file named after the language
 * on external storage. Load rebuilds the rows from that saved file, and send saves it, hands it to
 * a Mail as an attachment, then deletes it.
 */
package com.evrorex.ubuntu.lock.screen.translations;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorex.ubuntu.lock.screen.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ListViewActivity extends Activity {
	/**
	 * Raw lines of the language file being edited; saveFile rewrites matching lines in place and
	 * writes the whole list out.
	 */
	ArrayList<String> noDefault = new ArrayList<String>();
	/**
	 * Raw lines of default.txt, used only to supply the first argument of each RowItem.
	 */
	ArrayList<String> Default = new ArrayList<String>();
	List<RowItem> rowItems;
	/**
	 * idioma holds the entry picked in Select, such as "Catalan, català". nombre starts as the
	 * default asset name. It is overwritten with the matched asset name while loading, and with
	 * the "<English name>.txt" save name in saveFile.
	 */
	String idioma = "", nombre = "default.txt";
	CustomList adapter;
	Button load, save, cancel, send;
	ListView listView;
	LoadingApps task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			idioma = bundle.getString("idioma");
		} else {
			finish();
		}
		// The title is the translations title string followed by the entry in parentheses, e.g. "
		// (Catalan, català)".
		setTitle(getResources().getString(R.string.translations_title) + " (" + idioma + ")");
		setContentView(R.layout.translations_list_view);
		listView = (ListView) findViewById(R.id.listView1);
		cancel = (Button) findViewById(R.id.button1);
		send = (Button) findViewById(R.id.button3);
		save = (Button) findViewById(R.id.button2);
		load = (Button) findViewById(R.id.button4);
		// Loading starts at once and builds the adapter in the background; saveFile reads that
		// adapter's items, so save and send depend on this task having finished.
		task = new LoadingApps();
		task.execute();
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadFile l = new LoadFile();
				l.execute();
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveFile ignores write errors, so the existence check below is the only sign
				// that the save worked.
				ListViewActivity.this.saveFile();
				String nombre = idioma;
				// The save name is the text before the first comma: "Catalan, català" gives
				// "Catalan.txt", the same name saveFile writes.
				nombre = nombre.substring(0, nombre.indexOf(","));
				nombre = nombre + ".txt";
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + nombre);
				if (f.exists()) {
					Toast.makeText(ListViewActivity.this.getApplicationContext(),
							ListViewActivity.this.getResources().getString(R.string.file_saved) + " " + f.getName(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListViewActivity.this.saveFile();
				// Sending runs off the UI thread, so the result toast is posted back through
				// runOnUiThread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Mail m = new Mail("sender@mail.example", "YOUR_PASSWORD");

						// nombre here is the field saveFile has just set, so this names the file
						// written a moment before.
						File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + nombre);

						String[] toArr = { "translations@mail.example", "translations@mail.example" };
						m.setTo(toArr);
						m.setFrom("translations@mail.example");
						m.setSubject("Ubuntu Lockscreen translation");

						// the last Gmail account on the device is reported as the sender
						String SenderAddress = "";
						Account[] accounts = AccountManager.get(ListViewActivity.this).getAccounts();
						for (Account a : accounts) {
							if (a.name.endsWith("gmail.com")) {
								SenderAddress = a.name;
							}
						}
						m.setBody("This is the translation to: " + f.getName() + "\n\nFrom: " + SenderAddress);
						try {
							m.addAttachment(f.getAbsolutePath());
							// Any exception from attaching or sending skips both the toast and
							// eraseFile, so the saved file stays.
							final boolean send = m.send();
							ListViewActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (send)
										Toast.makeText(ListViewActivity.this, ListViewActivity.this.getResources()
												.getString(R.string.file_send_succes), Toast.LENGTH_LONG).show();
									else
										Toast.makeText(ListViewActivity.this, ListViewActivity.this.getResources()
												.getString(R.string.file_send_error), Toast.LENGTH_LONG).show();
								}
							});
							// The file is deleted once send returns, whether it reported success
							// or failure.
							eraseFile();
						} catch (Exception e) {

						}
					}
				});
				thread.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A load still running when the activity goes, as on rotation, goes with it and its dialog.
		task.cancel(false);
		task.dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Deletes the file named by the current nombre, which is the save name only after saveFile has
	 * run.
	 */
	public void eraseFile() {
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + nombre);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Walks the raw language lines with the same filter the loaders use. The row counter i
	 * advances once per non-numeric text, so it stays in step with the rows, which were built in
	 * that order.
	 */
	public void saveFile() {
		List<RowItem> rowItem = adapter.items;
		int i = 0;
		double d;
		for (int j = 0; j < noDefault.size(); j++) {
			String text = noDefault.get(j);
			String line = noDefault.get(j);
			if ((text.endsWith("</string>") || text.endsWith("</item>")) && !text.contains("music_info")) {
				// extract the text between the tags; numeric values are not translatable
				if (text.contains("</string>"))
					text = text.replace("</string>", "</");
				else if (text.contains("</item>"))
					text = text.replace("</item>", "</");
				if (text.contains("battery_level") || text.contains("battery_charging")) {
					// For battery lines the editable text runs from the first ">" up to the first
					// "(", so the parenthesis and what follows stay out of the row.
					text = text.substring(text.indexOf(">") + 1, text.indexOf("("));
				} else {
					// Example: "<string name="ok">OK</string>" becomes "<string name="ok">OK</",
					// and the text between the last ">" and the last "<" is "OK".
					text = text.substring(text.lastIndexOf(">") + 1, text.lastIndexOf("<"));
				}

				try {
					// A numeric text parses here, leaving its line unchanged and i not advanced.
					d = Double.parseDouble(text);
				} catch (NumberFormatException e) {
					// replace the original text with the edited value from the list
					RowItem item = rowItem.get(i);
					// Only the text right after the opening tag is swapped, so the same text in
					// the name attribute stays.
					int at = line.indexOf(">" + text) + 1;
					// Example: with text "OK" and edited value "Vale", at points just past ">",
					// and the line becomes "<string name="ok">Vale</string>".
					line = line.substring(0, at) + item.getValue() + line.substring(at + text.length());
					// Inserting at j and then removing j+1 replaces the element without changing
					// the size, so the loop index stays valid.
					noDefault.add(j, line);
					noDefault.remove(j + 1);
					i++;
				}
			}
		}
		nombre = idioma;
		nombre = nombre.substring(0, nombre.indexOf(","));
		nombre = nombre + ".txt";
		File nom = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + nombre);
		try {
			// FileWriter truncates earlier content, so each save replaces the whole file with the
			// current lines.
			if (!nom.exists())
				nom.createNewFile();
			FileWriter filewriter = new FileWriter(nom);
			BufferedWriter out = new BufferedWriter(filewriter);
			try {
				for (int h = 0; h < noDefault.size(); h++) {
					out.write(noDefault.get(h) + "\n");
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Builds the rows from the bundled asset files while a non-cancellable progress dialog is
	 * shown.
	 */
	class LoadingApps extends AsyncTask<Void, Integer, Void> {
		Dialog dialog;
		ProgressBar progressBar;
		TextView tvLoading, tvInfo;
		Button btnCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(ListViewActivity.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvInfo = (TextView) dialog.findViewById(R.id.textView1);
			tvLoading.setText(getResources().getString(R.string.loading_strings));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			rowItems = new ArrayList<RowItem>();
			String file = idioma;
			// Takes the text between "(" and the first comma. Select entries have no "(", so
			// indexOf gives -1 and the start is 0: "Catalan, català" gives "Catalan", matched in
			// lower case against the asset names.
			file = file.substring(file.indexOf("(") + 1, file.indexOf(","));
			try {
				String[] files = getAssets().list("idiomas");
				for (int i = 0; i < files.length; i++) {
					String f = files[i];
					// If several asset names match, the last one listed wins; if none matches,
					// nombre keeps its earlier value.
					if (f.contains(file.toLowerCase()))
						nombre = f;
				}
				String UTF8 = "utf8";
				int BUFFER_SIZE = 8192;
				InputStream is = getResources().getAssets().open("idiomas/" + nombre);
				InputStreamReader isr = new InputStreamReader(is, UTF8);
				BufferedReader contentsStringNoDefaultBuffer = new BufferedReader(isr, BUFFER_SIZE);
				InputStream t = getResources().getAssets().open("idiomas/default.txt");
				InputStreamReader ti = new InputStreamReader(t, UTF8);
				BufferedReader contentsStringDefaultBuffer = new BufferedReader(ti, BUFFER_SIZE);
				String r;
				try {
					ArrayList<String> StringnoDefault = new ArrayList<String>();
					ArrayList<String> StringDefault = new ArrayList<String>();
					// These append to the shared lists, which are not cleared here.
					while ((r = contentsStringNoDefaultBuffer.readLine()) != null) {
						noDefault.add(r);
					}
					while ((r = contentsStringDefaultBuffer.readLine()) != null) {
						Default.add(r);
					}
					double d;
					// Collects each non-numeric extracted text in file order, using the same
					// extraction as saveFile.
					for (int y = 0; y < noDefault.size(); y++) {
						r = noDefault.get(y);
						if ((r.endsWith("</string>") || r.endsWith("</item>")) && !r.contains("music_info")) {
							if (r.contains("</string>"))
								r = r.replace("</string>", "</");
							else if (r.contains("</item>"))
								r = r.replace("</item>", "</");
							if (r.contains("battery_level") || r.contains("battery_charging"))
								r = r.substring(r.indexOf(">") + 1, r.indexOf("("));
							else
								r = r.substring(r.lastIndexOf(">") + 1, r.lastIndexOf("<"));
							try {
								d = Double.parseDouble(r);
							} catch (NumberFormatException e) {
								StringnoDefault.add(r);
							}
						}
					}
					for (int w = 0; w < Default.size(); w++) {
						r = Default.get(w);
						if ((r.endsWith("</string>") || r.endsWith("</item>")) && !r.contains("music_info")) {
							if (r.contains("</string>"))
								r = r.replace("</string>", "</");
							else if (r.contains("</item>"))
								r = r.replace("</item>", "</");
							if (r.contains("battery_level") || r.contains("battery_charging"))
								r = r.substring(r.indexOf(">") + 1, r.indexOf("("));
							else
								r = r.substring(r.lastIndexOf(">") + 1, r.lastIndexOf("<"));
							try {
								d = Double.parseDouble(r);
							} catch (NumberFormatException e) {
								StringDefault.add(r);
							}
						}
					}
					// Rows pair the i-th extracted texts of both files by position. default.txt
					// must therefore yield at least as many texts as the language file, in the
					// same order.
					for (int i = 0; i < StringnoDefault.size(); i++) {
						String noDefault = StringnoDefault.get(i);
						String Default = StringDefault.get(i);
						try {
							d = Double.parseDouble(noDefault);
						} catch (NumberFormatException e) {
							RowItem rowItem = new RowItem(Default, noDefault);
							rowItems.add(rowItem);
						}
					}
				} finally {
					is.close();
					t.close();
				}
			} catch (IOException e) {
			}
			// The adapter is built even after an IOException, from whatever rows were read before
			// it. It is then attached on the UI thread.
			adapter = new CustomList(ListViewActivity.this, R.layout.translations_row_item, rowItems);
			ListViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
	}

	/**
	 * Rebuilds the rows from the saved "<English name>.txt" on external storage instead of the
	 * asset, pairing it with default.txt the same way.
	 */
	class LoadFile extends AsyncTask<Void, Integer, Void> {
		Dialog dialog;
		ProgressBar progressBar;
		TextView tvLoading, tvInfo;
		Button btnCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(ListViewActivity.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvInfo = (TextView) dialog.findViewById(R.id.textView1);
			tvLoading.setText(getResources().getString(R.string.loading_strings));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			double d;
			String nombre = idioma;
			nombre = nombre.substring(0, nombre.indexOf(","));
			nombre = nombre + ".txt";
			File nom = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + nombre);
			if (nom.exists()) {
				// Unlike the first load, the shared lists are replaced with fresh ones, so the
				// reloaded lines become what saveFile writes next.
				noDefault = new ArrayList<String>();
				Default = new ArrayList<String>();
				rowItems = new ArrayList<RowItem>();
				try {
					String filePath = nom.getAbsolutePath();
					String UTF8 = "utf8";
					int BUFFER_SIZE = 8192;
					InputStream is = new FileInputStream(filePath);
					InputStreamReader isr = new InputStreamReader(is, UTF8);
					BufferedReader contentsStringNoDefaultBuffer = new BufferedReader(isr, BUFFER_SIZE);
					InputStream t = getResources().getAssets().open("idiomas/default.txt");
					InputStreamReader ti = new InputStreamReader(t, UTF8);
					BufferedReader contentsStringDefaultBuffer = new BufferedReader(ti, BUFFER_SIZE);
					String r;
					try {
						ArrayList<String> StringnoDefault = new ArrayList<String>();
						ArrayList<String> StringDefault = new ArrayList<String>();
						while ((r = contentsStringNoDefaultBuffer.readLine()) != null) {
							noDefault.add(r);
						}
						while ((r = contentsStringDefaultBuffer.readLine()) != null) {
							Default.add(r);
						}
						for (int y = 0; y < noDefault.size(); y++) {
							r = noDefault.get(y);
							if ((r.endsWith("</string>") || r.endsWith("</item>")) && !r.contains("music_info")) {
								if (r.contains("</string>"))
									r = r.replace("</string>", "</");
								else if (r.contains("</item>"))
									r = r.replace("</item>", "</");
								if (r.contains("battery_level") || r.contains("battery_charging"))
									r = r.substring(r.indexOf(">") + 1, r.indexOf("("));
								else
									r = r.substring(r.lastIndexOf(">") + 1, r.lastIndexOf("<"));
								try {
									d = Double.parseDouble(r);
								} catch (NumberFormatException e) {
									StringnoDefault.add(r);
								}
							}
						}
						for (int w = 0; w < Default.size(); w++) {
							r = Default.get(w);
							if ((r.endsWith("</string>") || r.endsWith("</item>")) && !r.contains("music_info")) {
								if (r.contains("</string>"))
									r = r.replace("</string>", "</");
								else if (r.contains("</item>"))
									r = r.replace("</item>", "</");
								if (r.contains("battery_level") || r.contains("battery_charging"))
									r = r.substring(r.indexOf(">") + 1, r.indexOf("("));
								else
									r = r.substring(r.lastIndexOf(">") + 1, r.lastIndexOf("<"));
								try {
									d = Double.parseDouble(r);
								} catch (NumberFormatException e) {
									StringDefault.add(r);
								}
							}
						}
						for (int i = 0; i < StringnoDefault.size(); i++) {
							String noDefault = StringnoDefault.get(i);
							String Default = StringDefault.get(i);
							try {
								d = Double.parseDouble(noDefault);
							} catch (NumberFormatException e) {
								RowItem rowItem = new RowItem(Default, noDefault);
								rowItems.add(rowItem);
							}
						}
					} finally {
						is.close();
						t.close();
					}
				} catch (IOException e) {
				}
				adapter = new CustomList(ListViewActivity.this, R.layout.translations_row_item, rowItems);
				ListViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			} else
				ListViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ListViewActivity.this.getApplicationContext(),
								ListViewActivity.this.getResources().getString(R.string.file_dont_exists), Toast.LENGTH_LONG).show();
					}
				});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
	}
}
