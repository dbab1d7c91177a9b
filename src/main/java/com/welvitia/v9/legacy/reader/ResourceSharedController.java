/*
 * Builds a shared-resource record and sends it to one of the connected user's spaces through a
 * popup. Callers first fill the shared resourceShared through setResourceEpubShared or
 * setResourceFileShared, then call openShareResourcePopup. The popup loads the user's spaces in
 * the background into userSpaceDatas, and the spinner listener derives idUserSpace from the chosen
 * entry. The date picker writes endDate, and the share button posts the record through
 * shareResource. The dialog, userSpaceDatas, idUserSpace and resourceShared are instance state
 * that these callbacks read and write, so they must run in that order.
 */
package com.welvitia.v9.legacy.reader;

import android.annotation.SuppressLint;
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

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.resources.ResourceShared;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.EXBUsersAPI;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceSharedController {

    /**
     * Used to inflate layouts and build the dialog, the date picker, the spinner adapter and the
     * toasts.
     */
    Activity activity;
    /**
     * Assigned by openShareResourcePopup. The cancel button and shareResource dismiss it, so both
     * rely on the popup having been opened first.
     */
    AlertDialog dialog = null;
    /**
     * Filled as "label|id" strings by the background task in setUserSpace. The spinner labels and
     * the selection listener index it by the same positions. It stays null until that task has
     * run.
     */
    ArrayList<String> userSpaceDatas = null;
    /**
     * Set by the spinner listener to the text after the last '|' of the chosen entry.
     * "Maths:3A|abc123" gives "abc123".
     */
    String idUserSpace = "";

    /**
     * The single record that both set methods fill and shareResource sends. The popup callbacks
     * update its endDate.
     */
    final ResourceShared resourceShared = new ResourceShared();
    /**
     * Captures endDate's value at construction, before any date is picked, so that choosing the
     * first spinner entry can restore it.
     */
    private final String noEndDate = resourceShared.endDate;

    public ResourceSharedController(Activity activity ) {

        this.activity = activity;
    }

    /**
     * Fills resourceShared from the first resource in the response. It returns true only when
     * status is "SUCCESS" and count > 0. Each optional field that is missing from the JSON is set
     * to an empty string. A missing status, data, resources, metaData or knewtonData returns false, but
     * typeResource is already RES_EPUB by then.
     */
    public boolean setResourceEpubShared(int idUserBdd, String codeEAN, String codePartners ) {

        resourceShared.typeResource = ResourceShared.TypeRes.RES_EPUB;

        try {
            User user = HelperFactory.getHelper().getUserDAO().getByUserId(idUserBdd);
            // The query joins both codes. For example, codeEAN "123" and codePartners "p1" give
            // "eans=123&partnerIds=p1".
            JSONObject jSonDocument = EXBUsersAPI.userResource(user, "eans=" + codeEAN + "&partnerIds=" + codePartners);
            if (jSonDocument != null) {
                String status = jSonDocument.getString("status");
                if (status.contentEquals("SUCCESS")) {
                    jSonDocument = jSonDocument.getJSONObject("data");
                    if (jSonDocument.getInt("count") > 0) {
                        // Only the first resource is read, even when count is above 1.
                        JSONObject jsonRessource = jSonDocument.getJSONArray("resources").getJSONObject(0);
                        JSONObject jsonMetaData = jsonRessource.getJSONObject("metaData");
                        JSONObject jsonKnewtonData = jsonRessource.getJSONObject("knewtonData");

                        // Fields are filled only past this point, so a false return leaves the
                        // values from any earlier call in place.
                        resourceShared.idUser = user.getUserIdEXB();
                        try {
                            resourceShared.idDoc = jsonRessource.getString("_id");
                        } catch (JSONException e) {
                            resourceShared.idDoc = "";
                        }
                        try {
                            resourceShared.nameDoc = jsonRessource.getString("name");
                        } catch (JSONException e) {
                            resourceShared.nameDoc = "";
                        }
                        try {
                            resourceShared.urlPreview = jsonRessource.getString("urlPreview");
                        } catch (JSONException e) {
                            resourceShared.urlPreview = "";
                        }
                        try {
                            resourceShared.urlDoc = jsonRessource.getString("urlLookup");
                        } catch (JSONException e) {
                            resourceShared.urlDoc = "";
                        }
                        try {
                            resourceShared.typeFile = jsonKnewtonData.getString("resourceType");
                        } catch (JSONException e) {
                            resourceShared.typeFile = "";
                        }
                        // EPUB shares are always typed "module", while setResourceFileShared uses
                        // "file".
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
     * Fills resourceShared from a local document item with no network call and always returns
     * true. docItem must be a CaptureItemEntity because of the cast below, and any other subtype
     * throws ClassCastException.
     */
    public boolean setResourceFileShared(int idUserBdd, AbstractDocumentItemModel docItem ) {

        resourceShared.typeResource = ResourceShared.TypeRes.RES_FILE;

        User user = HelperFactory.getHelper().getUserDAO().getByUserId(idUserBdd);
        resourceShared.idUser = user.getUserIdEXB();
        // The numeric id becomes text, so 42 is sent as "42".
        resourceShared.idDoc = String.valueOf(docItem.getId());
        resourceShared.nameDoc = docItem.getTitle();
        resourceShared.urlPreview = "";
        resourceShared.urlDoc = "";
        resourceShared.typeFile = "image";
        resourceShared.typeDoc = "file";

        // Hands the capture's file path to resourceShared, which holds the file data that
        // shareResource sends for RES_FILE.
        resourceShared.setDataResourceFile(((CaptureItemEntity)docItem).getFilePath());

        return true;
    }

    /**
     * Builds and shows the share dialog. Its content holds a date button and a space spinner, and
     * its footer holds cancel and share buttons. The spinner entries arrive later, when the
     * setUserSpace task finishes.
     */
    public void openShareResourcePopup() {
        // initiate Layout Inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // popup builder init
        PopupBuilder popBuilder = new PopupBuilder(activity);
        popBuilder.setTitle("");

        // content
        View popupView = inflater.inflate(R.layout.popup_shared_content_share_resource, null);

		final Button btCalendar = (Button) popupView.findViewById(R.id.bt_Calendar);
        // Keeps the button's original label so it can be put back when the date is cleared.
        final CharSequence calendarLabel = btCalendar.getText();
        btCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                openCalendar(btCalendar);
			}
		});

		// Its entries come from setUserSpace, and its listener maps each position back to
		// userSpaceDatas.
		final Spinner dropdownUSerSpace = (Spinner) popupView.findViewById(R.id.dropdown_userclass);

        dropdownUSerSpace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {

                // The position is also the index into userSpaceDatas, because the labels were
                // built from that list in the same order.
                int iIndex = dropdownUSerSpace.getSelectedItemPosition();
                String userSpaceData = userSpaceDatas.get(iIndex);
                idUserSpace = userSpaceData.substring(userSpaceData.lastIndexOf('|') + 1);

                // Only non-first entries allow a date. Picking the second space shows the button.
                // Going back to the first space hides it, restores its label and resets endDate to
                // noEndDate, so a date picked earlier is not sent.
                if (iIndex > 0)
                    btCalendar.setVisibility(View.VISIBLE);
                else {
                    btCalendar.setVisibility(View.GONE);
                    btCalendar.setText(calendarLabel);
                    resourceShared.endDate = noEndDate;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        popBuilder.setContent(popupView);
        // Runs after the listener is attached, and fills the spinner asynchronously.
        setUserSpace(popupView);

        // footer popup
        View menuView = inflater.inflate(R.layout.popup_shared_footer_share_resource, null);
        Button popupCancel = menuView.findViewById(R.id.popup_cancel);
        popupCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dialog is assigned just below, before the popup is shown, so it is set by the
                // time this click arrives.
                dialog.dismiss();
            }
        });

        Button popupSubmit = menuView.findViewById(R.id.popup_share);
        popupSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shareResource dismisses the dialog itself once the upload task has started.
                shareResource();
            }
        });

        // Add toolbar to popup
        popBuilder.setFooter(menuView);

        // Create dialog & display it
        dialog = popBuilder.create();
        // dialog is assigned before show(), so the cancel and share handlers always find it.
        dialog.show();
    }

    /**
     * Loads the connected user's spaces off the UI thread as "name[:group]|id" strings. It then
     * shows the part before the last '|' in the spinner. With no connected user or a non-SUCCESS
     * reply the list is empty. A JSON error keeps only the entries read before it.
     */
    public void setUserSpace(final View popupView) {

		// doInBackground runs the network calls off the UI thread, and onPostExecute fills the
		// spinner on the UI thread.
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {

                Spinner spinner = (Spinner)popupView.findViewById(R.id.dropdown_userclass);
                List<String> userSpacelabels = new ArrayList<String>();

                for (int i = 0; i < userSpaceDatas.size(); i++) {
                    String userSpaceData = userSpaceDatas.get(i);
                    // The label is the text before the last '|', so "History|x9" is shown as
                    // "History".
                    String userSpaceLabel = userSpaceData.substring(0,userSpaceData.lastIndexOf('|'));
                    userSpacelabels.add(userSpaceLabel);
                }

				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, userSpacelabels);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner.setAdapter(spinnerAdapter);
				spinner.setSelection(0);
			}

			@Override
			protected Boolean doInBackground(String... params) {

				// A fresh list is assigned on every run and replaces the previous one before any
				// request is made.
				userSpaceDatas  = new ArrayList<String>();

				// A value of 0 or below means no user is connected, so the list stays empty.
				int idUserBdd = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();

				if (idUserBdd > 0) {
					try {
						User user = HelperFactory.getHelper().getUserDAO().getByUserId(idUserBdd);
						JSONObject jSonUserSpaces = EXBUsersAPI.userSpace(user, "");
						if (jSonUserSpaces != null) {
							String status = jSonUserSpaces.getString("status");
							if (status.contentEquals("SUCCESS")) {
								JSONArray aUserSpaces = jSonUserSpaces.getJSONArray("data");
								int i = 0;
								for (i = 0; i < aUserSpaces.length(); i++) {
									JSONObject jSonUserSpace = aUserSpaces.getJSONObject(i);
									String userSpaceId = jSonUserSpace.getString("_id");
									String userSpaceName = jSonUserSpace.getString("name");
									try {
										// groupId is optional. When it is missing, the catch keeps
										// the bare name; when present, "Maths" with group "3A"
										// becomes "Maths:3A".
										JSONObject jSonGroupSpace = jSonUserSpace.getJSONObject("groupId");
										String groupSpaceName = jSonGroupSpace.getString("name");
                                        userSpaceName += ":" + groupSpaceName;
									} catch (JSONException e) {
									}

                                    // '|' separates label and id. Both readers split on its last
                                    // occurrence, so a '|' inside a name stays in the label.
                                    userSpaceName += "|" + userSpaceId;
                                    userSpaceDatas.add(userSpaceName);
								}
							}
						}
					} catch (JSONException e) {
					}
				}

				// Always true, and onPostExecute does not read it.
				return true;
			}

		}.execute();

	}

    /**
     * Opens a date picker on today's date. The picked date is shown on the button and stored as
     * endDate in two-digit day, month and year form separated by slashes.
     */
    public void openCalendar(final Button btCalendar) {

        final Calendar myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String sDate = sdf.format(myCalendar.getTime());
                btCalendar.setText("A RENDRE LE " + sDate);
                // endDate receives the same formatted text the button shows, and shareResource
                // sends it later.
                resourceShared.endDate = sDate;
            }
        };

        new DatePickerDialog(activity, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Posts resourceShared to the selected space off the UI thread and shows a green or red toast.
     * EPUB resources send post params only; file resources also send fileData. With no connected
     * user nothing is sent and the result is false, so the failure toast shows.
     */
    public void shareResource() {


        new AsyncTask<String, Integer, Boolean>() {

            // These fields are initialised when the task object is created, so the toast view is
            // inflated on the caller's thread before execute().
            final LayoutInflater inflater = activity.getLayoutInflater();
            @SuppressLint("InflateParams")
            final View toastStatus = inflater.inflate(R.layout.toast_status, null);
            final View toastRoot = toastStatus.findViewById(R.id.toast_status_root);

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    toastRoot.setBackgroundResource(R.drawable.shape_toast_status_ok);
                } else {
                    toastRoot.setBackgroundResource(R.drawable.shape_toast_status_ko);
                }

                Toast toast = new Toast(activity.getBaseContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastRoot);
                toast.show();
            }

            @Override
            protected Boolean doInBackground(String... params) {

                // The status text is written into the toast view here, and onPostExecute shows
                // that view.
                TextView txtStatus = toastRoot.findViewById(R.id.txt_status);

                int idUserBdd = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                if (idUserBdd > 0) {
                    try {
                        User user = HelperFactory.getHelper().getUserDAO().getByUserId(idUserBdd);
                        JSONObject jSonUserSpaces = null ;
                        // EPUB shares send only post params, and every other type also uploads
                        // resourceShared.fileData.
                        if ( resourceShared.typeResource == ResourceShared.TypeRes.RES_EPUB )
                            jSonUserSpaces = EXBUsersAPI.userDocument(user, idUserSpace,resourceShared.getPostParams() );
                        else
                            jSonUserSpaces = EXBUsersAPI.userDocument(user, idUserSpace,resourceShared.getPostParamsEx(), resourceShared.fileData );

                        // A null reply makes this line throw, and the catch turns that into the
                        // error text and false.
                        String status = jSonUserSpaces.getString("status");
                        txtStatus.setText(jSonUserSpaces.getString("message"));

                        // Success only for the exact status "SUCCESS". The server's message is
                        // shown either way.
                        return status.contentEquals("SUCCESS");
                    } catch (Exception e) {
                        // Any exception, including network and JSON errors, shows the generic
                        // error string.
                        txtStatus.setText(R.string.error_ressource_shared);
                        return false;
                    }
                }

                // With no connected user, the toast shows the red background and the layout's
                // default text.
                return false;
            }


        }.execute();

        // Runs right after the task starts, so the popup closes before the result arrives and the
        // toast reports the outcome.
        dialog.dismiss();
    }
}
