/*
 * Base activity that splits free text into alternating plain and link pieces and opens the links.
 * splitTextAndLinks cuts the text around each URL that extractUrl finds. createLinksLayout turns
 * the pieces into stacked TextViews and makes the link pieces clickable. openLink sends PDF URLs
 * to another app and shows any other URL in a WebViewFragment.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.regex.Pattern;

class TextLinkActivity extends CustomThemeActivity {

    private boolean isPdfUrl(String url) {

        //check if the last 4 chars of the url is .pdf

        String ending = url.substring(url.length() - 4);

        // Case-sensitive, so a URL ending in ".PDF" opens in the in-app web view.
        return ending.equals(".pdf");
    }

    private void onLinkClick(String link, android.view.View view) {
        openLink(link);
    }

    protected String extractUrl(String text) {
        String link;

        //find the first instance of http or https
        int index = text.indexOf("http");
        //extract the text from this position
        if (index == -1) {
            return "";
        }

        link = text.substring(index);
        //extract the text until a space is found

        index = link.indexOf(" ");

        if (index != -1) {
            link = link.replace(link.substring(index), "");
        }

        return link;
    }


    protected LinearLayout createLinksLayout(String[] links) {

        LinearLayout linksLayout = new LinearLayout(this);

        linksLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        linksLayout.setOrientation(LinearLayout.VERTICAL);

        for (String key : links) {

            TextView textView = new TextView(this);
            textView.setText(key);

            // Any piece containing "http" is coloured and made clickable, the same test
            // splitTextAndLinks uses to find links.
            if (key.contains("http")) {
                textView.setTextColor(Color.BLUE);

                textView.setOnClickListener(v -> onLinkClick(key, v));

            }

            linksLayout.addView(textView);
        }

        return linksLayout;
    }


    protected void openLink(String link) {

        if (isPdfUrl(link)) {

            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return;
        }

        // The web view is added over the current content rather than replacing it, and put on the
        // back stack so Back removes it. The four animations are enter, exit, pop-enter and
        // pop-exit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.frame, WebViewFragment.newInstance(link), WebViewFragment.class.getName()).commit();

    }

    protected String[] splitTextAndLinks(String text) {
        ArrayList<String> linksList = new ArrayList<>();


        if (text.contains("http")) {
            do {

                String link = extractUrl(text);

                String[] split = text.split(Pattern.quote(link), 2);

                // With a limit of 2 only the first occurrence is cut, so fewer than two parts means
                // the link was not split off.
                if (split.length < 2) {

                    linksList.add(split.length > 0 ? split[0] : "");
                    linksList.add(link);
                    break;
                }

                linksList.add(split[0]);
                linksList.add(link);

                text = split[1];
            } while (text.contains("http"));
            // A link at the very end leaves text empty, so no trailing piece is added.
            if (!text.isEmpty() && !text.contains("http")) {
                linksList.add(text);
            }
        } else {
            linksList.add(text);
        }

        return linksList.toArray(new String[0]);

    }


}
