/*
 * Builds a document-sharing request and sends it through a popup. The request is built from an
 * ePub's server metadata or from a captured file. One of the two set methods fills the shared
 * resourceShared object; openShareResourcePopup then shows a dialog. In that dialog, setUserSpace
 * fills the space dropdown in the background, the dropdown sets idUserSpace, and openCalendar may
 * set an end date. The share button calls shareResource, which posts resourceShared to the chosen
 * space off the UI thread, shows a toast for the outcome and closes the dialog.
 */
package com.welvitia.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.resources.ResourceShared;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceSharedController {

	/**
	 * Used to inflate layouts and as the context for dialogs, adapters and the toast.
	 */
	Activity activity = null;
	/**
	 * Assigned by openShareResourcePopup. The cancel button and shareResource both dismiss it, so
	 * they need that popup to have been opened first.
	 */
	AlertDialog dialog = null;
	/**
	 * Each entry is "label|id". It stays null until setUserSpace's background step replaces it,
	 * and that step may leave it empty.
	 */
	ArrayList<String> userSpaceDatas = null;
	/**
	 * Id of the selected space, taken from the dropdown selection. It stays empty until something
	 * is selected.
	 */
	String idUserSpace = "";

	final ResourceShared resourceShared = new ResourceShared();
	/**
	 * Holds endDate as the new ResourceShared object set it, so choosing the first dropdown entry
	 * can restore it after a date was picked.
	 */
	private final String noEndDate = resourceShared.endDate;

	public ResourceSharedController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns true only when the status is SUCCESS, the count is above zero and the first resource
	 * has both metaData and knewtonData objects. A JSONException from any of these checks is
	 * caught and gives false. typeResource is set before the request, so it stays RES_EPUB even on
	 * failure.
	 */
	public boolean setResourceEpubShared(int userID, String ean, String partnerID) {

		resourceShared.typeResource = ResourceShared.TypeRes.RES_EPUB;

		try {
			User user = HelperFactory.getHelper().getUserDAO().getByUserId(userID);
			// Query is "eans=<ean>&partnerIds=<partnerID>", passed as given without encoding. Only
			// the first returned resource is used.
			JSONObject JSon = EXBUsersAPI.userResource(user, "eans="
				+ ean
				+ "&partnerIds="
				+ partnerID);
			if (JSon != null)
			{
				if (JSon.getString("status").contentEquals("SUCCESS"))
				{
					JSONObject jData = JSon.getJSONObject("data");
					if (jData.getInt("count") > 0)
					{
						JSONArray jResource = jData.getJSONArray("resources");
						JSONObject jResourceDetail = jResource.getJSONObject(0);
						// a resource without metaData is rejected
						jResourceDetail.getJSONObject("metaData");
						// A missing knewtonData throws here, before any field is filled, so the
						// method returns false.
						JSONObject jResourceKnewtonData = jResourceDetail.getJSONObject("knewtonData");

						resourceShared.idUser = user.getUserIdEXB();
						// These fields are optional. A missing key clears the field to an empty
						// string.
						try { resourceShared.idDoc = jResourceDetail.getString("_id"); } catch (JSONException e) { resourceShared.idDoc = ""; };
						try { resourceShared.nameDoc = jResourceDetail.getString("name"); } catch (JSONException e) { resourceShared.nameDoc = ""; };
						try { resourceShared.urlPreview = jResourceDetail.getString("urlPreview"); } catch (JSONException e) { resourceShared.urlPreview = ""; };
						try { resourceShared.urlDoc = jResourceDetail.getString("urlLookup"); } catch (JSONException e) { resourceShared.urlDoc = ""; };
						try { resourceShared.typeFile = jResourceKnewtonData.getString("resourceType"); } catch (JSONException e) { resourceShared.typeFile = ""; };
						resourceShared.typeDoc = "module";

						return true;
					}
				}
			}
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * Precondition: AbsDoc must be a CaptureItemEntity, because of the cast below. The method
	 * reads the file path from it and always returns true.
	 */
	public boolean setResourceFileShared(int userID, AbstractDocumentItemModel AbsDoc) {

		resourceShared.typeResource = ResourceShared.TypeRes.RES_FILE;
		User user = HelperFactory.getHelper().getUserDAO().getByUserId(userID);
		resourceShared.idUser = user.getUserIdEXB();
		resourceShared.idDoc = String.valueOf(AbsDoc.getId());
		resourceShared.nameDoc = AbsDoc.getTitle();
		resourceShared.urlPreview = "";
		resourceShared.urlDoc = "";
		resourceShared.typeFile = "image";
		resourceShared.typeDoc = "file";
		// Loads the file content that shareResource later uploads as fileData for non-ePub
		// resources.
		resourceShared.setDataResourceFile(((CaptureItemEntity)AbsDoc).getFilePath());

		return true;
	}

	public void openShareResourcePopup() {
		LayoutInflater vi = activity.getLayoutInflater();
		PopupBuilder popupBuilder = new PopupBuilder(activity);

		//Title
		popupBuilder.setTitle("");

		//Content
		View view = vi.inflate(R.layout.popup_shared_content_share_resource, null);

		final Button btCalendar = ((Button) view.findViewById(R.id.bt_Calendar));
		// Keeps the button's original text so it can be restored when the end date is cleared.
		final CharSequence calendarLabel = btCalendar.getText();
		btCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCalendar(btCalendar);
			}
		});

		final Spinner dropdownUSerSpace = ((Spinner) view.findViewById(R.id.dropdown_userclass));
		dropdownUSerSpace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
				int index = dropdownUSerSpace.getSelectedItemPosition();
				String item = userSpaceDatas.get(index);
				// Entries are "label|id", so this keeps the text after the last '|'. If there is
				// no '|', lastIndexOf gives -1 and the whole entry is used.
				idUserSpace = item.substring(item.lastIndexOf('|') + 1);
				// Index 0 counts as "no end date": the calendar button is hidden, its label reset
				// and endDate restored. Any later entry lets the user pick a date.
				if (index > 0)
					btCalendar.setVisibility(View.VISIBLE);
				else {
					btCalendar.setVisibility(View.GONE);
					btCalendar.setText(calendarLabel);
					resourceShared.endDate = noEndDate;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		popupBuilder.setContent(view);

		// Runs asynchronously, so the dropdown is empty until the space list arrives.
		setUserSpace(view);

		//Footer
		View footer = vi.inflate(R.layout.popup_shared_footer_share_resource, null);
		((Button) footer.findViewById(R.id.popup_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((Button) footer.findViewById(R.id.popup_share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareResource();
			}
		});

		popupBuilder.setFooter(footer);

		// Stored in the field so the footer buttons and shareResource can close this dialog.
		dialog = popupBuilder.create();
		dialog.show();
	}

	public void setUserSpace(final View content) {
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {

				Spinner dropdown = ((Spinner) content.findViewById(R.id.dropdown_userclass));
				List<String> items4Dropdown = new ArrayList<String>();
				String item;

				// Every entry built in doInBackground contains '|', so the cut is always valid.
				// For example, "Class:Group|42" shows as "Class:Group".
				for(int i = 0; i < userSpaceDatas.size(); ++i) {
					item = userSpaceDatas.get(i);
					items4Dropdown.add(item.substring(0, item.lastIndexOf('|')));
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, items4Dropdown);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dropdown.setAdapter(adapter);

				// Selecting position 0 triggers onItemSelected, which sets idUserSpace from the
				// first entry without any user action.
				dropdown.setSelection(0);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Replaced on each call. With no connected user, a failed status or a null reply,
				// the list stays empty.
				userSpaceDatas = new ArrayList<String>();
				int userID = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
				if (userID > 0) {
					try {
						User user = HelperFactory.getHelper().getUserDAO().getByUserId(userID);
						JSONObject JSon = EXBUsersAPI.userSpace(user, "");
						if (JSon != null)
						{
							if (JSon.getString("status").contentEquals("SUCCESS"))
							{
								JSONArray jSpaces = JSon.getJSONArray("data");
								// A JSONException on any space ends the loop, but the entries
								// added before it are kept.
								for (int i = 0; i < jSpaces.length(); ++i) {
									JSONObject jSpace = jSpaces.getJSONObject(i);
									String spaceID = jSpace.getString("_id");
									String nameSpace = jSpace.getString("name");
									String spaceToAdd;

									// entries are "label|id"
									try {
										JSONObject jGroup = jSpace.getJSONObject("groupId");
										// A space with a group is labelled "space:group". Without
										// one, getJSONObject throws and the label is just the
										// space name.
										spaceToAdd = nameSpace + ":" + jGroup.getString("name") + "|" + spaceID;
									} catch (JSONException e) {
										spaceToAdd = nameSpace + "|" + spaceID;
									};
									userSpaceDatas.add(spaceToAdd);
								}
							}
						}
					} catch (JSONException e) { }
				}
				return true;
			}
		}.execute();
	}

	public void openCalendar(final Button btCalendar)
	{
		// The picker opens on the current date.
		final Calendar myCalendar = Calendar.getInstance();

		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				// The picker's month is zero-based like Calendar.MONTH, so it is passed unchanged.
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String myFormat = "dd/MM/yy";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

				// The result has a two-digit day, month and year separated by slashes, and
				// shareResource sends it as the end date.
				String stringDataEndCalendar = sdf.format(myCalendar.getTime());
				btCalendar.setText("A RENDRE LE " + stringDataEndCalendar);
				resourceShared.endDate = stringDataEndCalendar;
			}

		};

		new DatePickerDialog(activity, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void shareResource() {
		new AsyncTask<String, Integer, Boolean>() {
			// These field initialisers run when shareResource creates the task, on the calling
			// thread, before the background step.
			LayoutInflater mInflater = activity.getLayoutInflater();
			View viewToast = mInflater.inflate(R.layout.toast_status, null);
			View R_viewToast = viewToast.findViewById(R.id.toast_status_root);

			@Override
			protected void onPostExecute(Boolean result) {
				if (result)
					R_viewToast.setBackgroundResource(R.drawable.shape_toast_status_ok);
				else
					R_viewToast.setBackgroundResource(R.drawable.shape_toast_status_ko);

				Toast toast = new Toast(activity.getBaseContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(R_viewToast);
				toast.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				TextView txt_status = ((TextView)R_viewToast.findViewById(R.id.txt_status));
				int userID = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
				if (userID > 0) {
					try {
						User user = HelperFactory.getHelper().getUserDAO().getByUserId(userID);
						JSONObject JSon;
						// ePub resources send only the post parameters. Any other type also
						// uploads the file data loaded by setResourceFileShared.
						if (resourceShared.typeResource == ResourceShared.TypeRes.RES_EPUB) {
							JSon = EXBUsersAPI.userDocument(user, idUserSpace, resourceShared.getPostParams());
						} else {
							JSon = EXBUsersAPI.userDocument(user, idUserSpace, resourceShared.getPostParamsEx(), resourceShared.fileData);
						}
						String status = JSon.getString("status");
						// The server message becomes the toast text, and only a SUCCESS status
						// gives the success style.
						txt_status.setText(JSon.getString("message"));

						if (status.contentEquals("SUCCESS")) {
							return true;
						} else {
							return false;
						}
					} catch (Exception e) {
						txt_status.setText(R.string.error_ressource_shared);
						return false;
					}
				}
				// With no connected user, no request is made and the toast uses the failure style.
				return false;
			}
		}.execute();
		// Runs right after execute, so the dialog closes before the request finishes. The toast
		// reports the outcome later.
		dialog.dismiss();
	}
}
