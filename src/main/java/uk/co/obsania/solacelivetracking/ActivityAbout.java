/*
 * Shows an About screen as a grouped list of tappable cells, and lays a detail view over it when a
 * cell is tapped. onCreate calls buildSections to fill the matching titles and sections lists,
 * then passes both to a GroupedTableAdapter that is added to the container. Each cell's onClick
 * hides the list, then either adds a fragment to the same container on the back stack or starts an
 * HTTP download whose result arrives in onAsyncTaskFinished. The list comes back when the download
 * fails, when any activity result returns, or when back leaves no fragments in the manager.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.picker.CellFactory;
import app.picker.GroupedTableAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;

/**
 * Serves as its own TaskCallback for the privacy notice download, and as the AppVersionListener
 * handed to AppVersionFragment.
 */
public class ActivityAbout extends CustomThemeActivity
		implements TaskCallback, AppVersionFragment.AppVersionListener {

	/**
	 * Section headers matched to sections by index, so titles.get(i) heads sections.get(i); both
	 * lists are created only in buildSections.
	 */
	private ArrayList<String> titles;
	private ArrayList<ArrayList<CellFactory>> sections;

	/**
	 * The grouped list; it is set to GONE whenever a cell opens something and set back to VISIBLE
	 * by onActivityResult, a failed download or a back press that empties the fragment manager.
	 */
	private GroupedTableAdapter expandableList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbar_container);

		initToolbar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("About");
		}

		// Must run before the adapter is built, because titles and sections stay null until
		// buildSections assigns them.
		buildSections();

		FrameLayout parent = (FrameLayout)findViewById(R.id.container);
		expandableList = new GroupedTableAdapter(this, titles, sections);
		expandableList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(expandableList);

		applyThemeColors();
	}

	/**
	 * Loads each drawable listed in about_global_images, using add_file for any entry with no
	 * resource id, and adds an ImageSlideFragment with those images, the global title and the body
	 * text over the hidden list.
	 */
	private void showGlobalAbout(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The four animations are enter, exit, popEnter and popExit, so pushing slides in from the
		// right and going back slides the page out to the right.
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
		// Being on the back stack lets super.onBackPressed pop this page rather than finish the
		// activity.
		transaction.addToBackStack(null);
		ArrayList<Drawable> aboutImages = new ArrayList<>();
		TypedArray imageReferences = getResources().obtainTypedArray(R.array.about_global_images);
		for(int i = 0; i < imageReferences.length(); i ++ ){
			aboutImages.add(AppCompatResources.getDrawable(this, imageReferences.getResourceId(i, R.drawable.add_file)));
		}
		// The TypedArray is recycled once every resource id has been read, as Android requires for
		// arrays from obtainTypedArray.
		imageReferences.recycle();
		// The AboutPageFragment tag is not one of the tags onBackPressed checks, so back for this
		// page goes through the default handling.
		transaction.add(R.id.container, ImageSlideFragment.newInstance(aboutImages, getString(R.string.about_global_title),
				"Brightmoor Group\u2019s operational experience covers the world\u2019s most challenging environments and boasts a global footprint. Our clients benefit from Brightmoor\u2019s comprehensive Risk Management services including: access to in-house 24/7 Assistance, Response and Crisis Management centre, innovative tracking technology, intelligence division, in depth spFiecialist security knowledge, and a worldwide network of security partners and consultants, allowing us to react quickly anywhere in the world.\n\nThe Brightmoor Shield App will provide you with instant and relevant intelligence alerts and situational awareness, help you prepare for a trip and stay aware of localised risks. With real time and itinerary based tracking, check-in, and SOS functionality we can proactively assist you.\n\nBrightmoor Group provide a multi-layered and exceptional service, compliant with international legaland industrial frameworks."),
				"uk.co.obsania.solacelivetracking.AboutPageFragment").commit();
		if (actionBar != null) {
			actionBar.setTitle("About");
		}
	}

	/**
	 * Works like showGlobalAbout, but takes its images from about_images and uses the secure title
	 * and a body that ends with a third-party licence notice.
	 */
	private void showSecureAbout(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
		transaction.addToBackStack(null);
		ArrayList<Drawable> aboutImages = new ArrayList<>();
		TypedArray imageReferences = getResources().obtainTypedArray(R.array.about_images);
		for(int i = 0; i < imageReferences.length(); i ++ ){
			aboutImages.add(AppCompatResources.getDrawable(this, imageReferences.getResourceId(i, R.drawable.add_file)));
		}
		imageReferences.recycle();
		transaction.add(R.id.container, ImageSlideFragment.newInstance(aboutImages, getString(R.string.about_secure_title),
				"Intuitive platform providing: detailed real-time intelligence, situational awareness, and travel tracking. Receive the latest alerts directly to your phone or desktop, review global incidents before and during a trip, and monitor threats in relation to where you or your personnel are with tracking, check-in, and SOS functionality. Unique Itinerary Travel Tracking that links in with your travel programmes without the usual implementation time. Our intelligence division produces travel advisories and intelligence alerts, together with client specific country risk, journey itinerary and major event reporting.\n\nTo protect data on this device, we may further encrypt data using components provided by Zetetic LLC.\n\nCopyright (c) 2008-2020 Zetetic LLC\nAll rights reserved.\n\nTHIS SOFTWARE IS PROVIDED BY ZETETIC LLC ''AS IS'' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL ZETETIC LLC BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE."),
				"uk.co.obsania.solacelivetracking.AboutPageFragment").commit();
		if (actionBar != null) {
			actionBar.setTitle("About");
		}
	}

	/**
	 * Passes this activity to AppVersionFragment.newInstance twice; it implements
	 * AppVersionListener, so the same object can be both context and listener.
	 */
	private void showAppVersion(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
		transaction.addToBackStack(null);
		transaction.add(R.id.container, AppVersionFragment.newInstance(this, this),
				"uk.co.obsania.solacelivetracking.AppVersionFragment").commit();
		if (actionBar != null) {
			actionBar.setTitle("App Version");
		}
	}

	/**
	 * Shows a web page whose address is ServerConfig.baseUrl followed by a fixed path under
	 * /legal, loaded in a WebViewFragment on the back stack.
	 */
	private void showDataProtectionPolicy(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
		transaction.addToBackStack(null);
		transaction.add(R.id.container,
				WebViewFragment.newInstance(
						ServerConfig.baseUrl + "/legal/BrightmoorShieldDataProtectionPolicy.htm"), "uk.co.obsania.solacelivetracking.WebViewFragment")
				.commit();

		if (actionBar != null) {
			actionBar.setTitle("Data Protection Policy");
		}
	}

	/**
	 * Each tap creates a new PrivacyNoticeDownloader; setting the callback to this activity sends
	 * the outcome to onAsyncTaskFinished.
	 */
	private void downloadPrivacyNotice(){
		PrivacyNoticeDownloader asyncTask = new PrivacyNoticeDownloader(this);
		asyncTask.setCallback(this);
		asyncTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 5 is the PDF viewer; the downloaded copy is removed once it returns
		if(requestCode == 5){
			// This is the path readInputStream writes and onAsyncTaskFinished shares, so the local
			// copy exists only while the viewer is open.
			File file = new File(getFilesDir() + "/privacy_notice.pdf");
			if(file.exists()){
				file.delete();
			}
		}
		// Runs for every request code, not just 5, so the list also reappears after any other
		// result.
		expandableList.setVisibility(View.VISIBLE);
	}


	/**
	 * On an error, shows a toast and restores the list. On success, wraps privacy_notice.pdf from
	 * private storage in a FileProvider content URI, so an outside PDF app can read it.
	 */
	@Override
	public void onAsyncTaskFinished(CallbackTask callbackTask, Exception e) {
		if(e != null){
			Toast.makeText(ActivityAbout.this,
					"Cannot retrieve file.",
					Toast.LENGTH_SHORT).show();
			expandableList.setVisibility(View.VISIBLE);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri newUri = FileProvider.getUriForFile(this, GenericFileProvider.getAuthority(this), new File(getFilesDir() + "/privacy_notice.pdf"));
		intent.setDataAndType(newUri,"application/pdf");
		// NO_HISTORY keeps the viewer out of the task history once left, and the read grant lets
		// the chosen app open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, "Open File");
		try {
			// Request code 5 is the value onActivityResult matches to delete the file; if the
			// chooser cannot start, the exception is only printed.
			startActivityForResult(chooser, 5);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * If any fragment tagged DeviceTokenFragment or LogsFragment is present, back only pops the
	 * top back-stack entry. Otherwise the default handling pops or finishes, and the list
	 * reappears only when no fragments remain.
	 */
	@Override
	public void onBackPressed(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		ArrayList<String> tags = new ArrayList<String>();
		tags.add("uk.co.obsania.solacelivetracking.DeviceTokenFragment");
		tags.add("uk.co.obsania.solacelivetracking.LogsFragment");

		boolean isDevicesFragment = false;

		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments){
			if(tags.contains(fragment.getTag())){
				isDevicesFragment = true;
				break;
			}
		}

		if(isDevicesFragment){
			fragmentManager.popBackStack();
		}
		else {
			super.onBackPressed();
			// Checking for zero fragments means the list returns only after the last detail page
			// has been popped.
			if(fragmentManager.getFragments().size() == 0){
				expandableList.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Builds three sections: About with two cells, Legal with two and Version with one. Each cell
	 * inflates a new title_description_cell without reusing convertView, and each onClick hides
	 * the list before opening its target.
	 */
	private void buildSections(){
		titles = new ArrayList<String>();
		sections = new ArrayList<ArrayList<CellFactory>>();

		titles.add("About");
		ArrayList<CellFactory> aboutCells = new ArrayList<>();
		aboutCells.add(new CellFactory() {
			@Override
			public View inflate(LayoutInflater inflater, View convertView, ViewGroup parent) {
				View v = inflater.inflate(R.layout.title_description_cell, parent, false);
				TextView title = (TextView)v.findViewById(R.id.titleTextView);
				TextView description = (TextView)v.findViewById(R.id.descriptionTextView);
				title.setText("About " + getString(R.string.company_name));
				description.setText("Find out more about " + getString(R.string.company_name));
				return v;
			}

			@Override
			public void onClick(View view) {
				expandableList.setVisibility(View.GONE);
				showGlobalAbout();
			}
		});
		aboutCells.add(new CellFactory() {
			@Override
			public View inflate(LayoutInflater inflater, View convertView, ViewGroup parent) {
				View v = inflater.inflate(R.layout.title_description_cell, parent, false);
				TextView title = (TextView)v.findViewById(R.id.titleTextView);
				TextView description = (TextView)v.findViewById(R.id.descriptionTextView);
				title.setText(R.string.about_section_title);
				description.setText(R.string.about_section_description);
				return v;
			}

			@Override
			public void onClick(View view) {
				expandableList.setVisibility(View.GONE);
				showSecureAbout();
			}
		});
		sections.add(aboutCells);

		titles.add("Legal");
		ArrayList<CellFactory> supportCells = new ArrayList<>();

		// This cell starts a download instead of a fragment, so the list stays hidden until
		// onAsyncTaskFinished reports a failure or the viewer returns.
		supportCells.add(new CellFactory() {
			@Override
			public View inflate(LayoutInflater inflater, View convertView, ViewGroup parent) {
				View v = inflater.inflate(R.layout.title_description_cell, parent, false);
				TextView title = (TextView)v.findViewById(R.id.titleTextView);
				TextView description = (TextView)v.findViewById(R.id.descriptionTextView);
				title.setText("Privacy notice");
				description.setText("How is your data managed");
				return v;
			}

			@Override
			public void onClick(View view) {
				expandableList.setVisibility(View.GONE);
				downloadPrivacyNotice();
			}
		});

		supportCells.add(new CellFactory() {
			@Override
			public View inflate(LayoutInflater inflater, View convertView, ViewGroup parent) {
				View v = inflater.inflate(R.layout.title_description_cell, parent, false);
				TextView title = (TextView)v.findViewById(R.id.titleTextView);
				TextView description = (TextView)v.findViewById(R.id.descriptionTextView);
				title.setText("Data protection policy");
				description.setText("How is your data protected");
				return v;
			}

			@Override
			public void onClick(View view) {
				expandableList.setVisibility(View.GONE);
				showDataProtectionPolicy();
			}
		});

		sections.add(supportCells);

		titles.add("Version");
		ArrayList<CellFactory> versionCells = new ArrayList<>();
		versionCells.add(new CellFactory() {
			@Override
			public View inflate(LayoutInflater inflater, View convertView, ViewGroup parent) {
				View v = inflater.inflate(R.layout.title_description_cell, parent, false);
				TextView title = (TextView)v.findViewById(R.id.titleTextView);
				TextView description = (TextView)v.findViewById(R.id.descriptionTextView);
				title.setText("App Version");
				description.setText("Check your " + getString(R.string.app_name) + " is up to date.");
				return v;
			}

			@Override
			public void onClick(View view) {
				expandableList.setVisibility(View.GONE);
				showAppVersion();
			}
		});
		sections.add(versionCells);
	}

	/**
	 * An authenticated HTTPS GET for the privacy PDF; as an inner class it can reach the
	 * activity's files directory to store the body.
	 */
	private class PrivacyNoticeDownloader extends HttpTask{

		public PrivacyNoticeDownloader(Context context){
			try {
				// The multi-argument URI constructor quotes illegal characters in the path; on
				// URISyntaxException the trace is printed and no URI is set.
				setUri(new URI("https", ServerConfig.host, "/legal/BrightmoorShieldPrivacyNotice.pdf", null, null));
			} catch(URISyntaxException use){
				use.printStackTrace();
			}
			setHttpMethod(HttpMethod.GET);
			SecurePreferencesManager manager = new SecurePreferencesManager(context);
			// Sends the auth code stored in secure preferences as the request authorization.
			setAuthorization(manager.getAuthCode());
		}

		// Reads the whole response into memory, then writes it to privacy_notice.pdf
		@Override
		protected void readInputStream(HttpsURLConnection connection, InputStream inputStream) throws IOException {

			// Copies in 1024-byte chunks until read returns -1; for example, if each read fills
			// the buffer, a 2500-byte body takes reads of 1024, 1024 and 452 bytes.
			byte [] buf = new byte[1024];

			byte[] fileData;
			try (BufferedInputStream bufferedStream = new BufferedInputStream(inputStream)) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int n;
				while (-1 != (n = bufferedStream.read(buf))) {
					outputStream.write(buf, 0, n);
				}
				outputStream.flush();
				fileData = outputStream.toByteArray();
			}

			// The file is opened only after the whole body is in memory, so a read that fails
			// partway leaves any existing privacy_notice.pdf untouched; a successful read
			// overwrites it.
			File file = new File(ActivityAbout.this.getFilesDir() + "/privacy_notice.pdf");

			try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
				outputStream.write(fileData);
				outputStream.flush();
			}
		}
	}
}
