/*
 * Replaces each $[name] placeholder in a string with the value returned by a resolver; any
 * placeholder whose name resolves to null is left in the output as written.
 */
package route;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderTemplate
{
    public static String fillTemplate(String in, PlaceholderResolver placeholderResolver)
    {
        StringBuffer res = new StringBuffer();

        // The lazy group stops at the first closing bracket, so "$[a] x $[b]" gives the two names
        // a and b.
        Pattern pattern = Pattern.compile("\\$\\[(.+?)]");

        Matcher matcher = pattern.matcher(in);

        while(matcher.find())
        {
            String str = placeholderResolver.resolve(matcher.group(1));
            // If appendReplacement is skipped, the raw $[name] stays in the gap that the next
            // appendReplacement or appendTail copies.
            if(str != null)
            {
                // Insert the resolved value literally
                matcher.appendReplacement(res, Matcher.quoteReplacement(str));
            }
        }

        matcher.appendTail(res);

        return res.toString();
    }
}
