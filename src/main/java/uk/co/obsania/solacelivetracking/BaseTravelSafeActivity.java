package uk.co.obsania.solacelivetracking;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class BaseTravelSafeActivity extends CustomThemeActivity {

    protected String extractUrl(String data){
        int indexOfHttp = data.indexOf("http");
        if(indexOfHttp == -1)
            return "";

        String urlSubString = data.substring(indexOfHttp);
        int indexOfSpace = urlSubString.indexOf(" ");
        return indexOfSpace != -1 ? urlSubString.substring(0, indexOfSpace) : urlSubString;
    }

    /**
     * Return a vertical linear layout with x TextViews
     * @param strings each string will have it's own TextView
     */
    protected LinearLayout initDescTexts(String[] strings){
        // Full width, with height wrapping its content.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(llp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for(String text : strings){
            TextView tv = new TextView(this);
            tv.setText(text);

            // Any text containing "http" is shown in blue, and tapping it opens the whole text as
            // a link.
            if(text.contains("http")){
                tv.setTextColor(Color.BLUE); // make links blue
                tv.setOnClickListener(v -> openLink(text));
            }

            linearLayout.addView(tv);
        }

        return linearLayout;
    }

    /**
     * Split the given text into chunks so that hyperlinks can be made functional if they exist
     */
    protected String[] splitText(String data){
        List<String> innerStrings = new ArrayList<>();

        if(data.contains("http")){
            while(data.contains("http")) {
                String url = extractUrl(data);
                String[] splitStr = data.split(Pattern.quote(url));
                // String.split drops trailing empty parts, so a URL at the end of the text yields
                // a single part.
                if (splitStr.length < 2) {
                    innerStrings.add(splitStr[0]);
                    innerStrings.add(url);
                    data = "";
                } else {
                    innerStrings.add(splitStr[0]);

                    // Add url to inner splitted strings
                    innerStrings.add(url);

                    data = data.substring(splitStr[0].length() + url.length());
                }
            }

            if (!data.isEmpty()) {
                innerStrings.add(data);
            }
        }else{
            // No urls - just add whole string
            innerStrings.add(data);
        }

        return innerStrings.toArray(new String[0]);
    }

    /**
     * Opens a pdf via a view intent, or the webview fragment
     */
    protected void openLink(String url) {
        // PDFs go to an external viewer. Other links open in a WebViewFragment added on top of
        // R.id.frame.
        if (isPdf(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }else{
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Set animation controller
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                    R.anim.slide_out_to_right, R.anim.slide_out_to_right);

            // The back stack entry lets Back remove the web view.
            ft.addToBackStack(null);
            ft.add(R.id.frame, WebViewFragment.newInstance(url), "uk.co.obsania.solacelivetracking.WebViewFragment");
            ft.commit();
        }
    }

    /**
     * @return - true if url is a link to a pdf file
     */
    private boolean isPdf(String url){
        // The match is case-sensitive and only checks the last four characters.
        String extention = url.substring(url.length()-4);
        if(extention.equals(".pdf"))
            return true;

        return false;
    }
}
