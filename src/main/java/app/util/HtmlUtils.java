package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import d.b.b.a.a;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.shopping.api.ApiConfig;

import nl.galnenia.galnenia.R;

import q.c.c.f_2;
import q.c.c.h_2;
import q.c.e.c;
import q.c.e.d_2;

public class HtmlUtils {
  /**
   * Rewrites each named attribute on matching elements to an absolute URL or to an empty string
   * when it cannot be parsed; baseUrl must be non-null.
   */
  public static String resolveUrls(String[] attrs, String html, String baseUrl) {
    if (!baseUrl.endsWith("/")) {
      baseUrl = baseUrl + "/";
    }



    f_2 document = AppUtils.parseHtml(html);

    ArrayList<h_2> elements = new c();

    // Collects elements for every attribute first; an element carrying two of the attributes is
    // added once per attribute and so rewritten more than once.
    for (String attr : attrs) {
      h_2 docFeature = document.d0();
      if (docFeature == null) {
        throw new NullPointerException();
      }

      AppUtils.validateNotEmpty(attr);
      attr = attr.trim();
      elements.addAll(AppUtils.collectElements(new d_2.b(attr), docFeature));
    }

    for (h_2 e : elements) {
      // Each element is rewritten for all attributes, not only the one that matched, so an element
      // lacking an attribute gets it set to the outcome for a missing value.
      for (String attr : attrs) {
        String urlUnresolved = e.d(attr);
        Uri abURI = ShopUtils.buildUri(urlUnresolved, true);
        if (abURI != null) {

          if (q.a.a.b.a.d_2.k.b(abURI.toString())) {
            e.O(attr, abURI.toString());
          } else {
            // Strips the scheme prefix and prefixes baseUrl when the check on the full URI string
            // fails.
            e.O(attr, baseUrl +
                    abURI.toString().replaceFirst(abURI.getScheme() + "://", ""));
          }
        } else {
          e.O(attr, "");
        }
      }
    }

    return document.y();
  }

  /**
   * Returns "" for null input; otherwise wraps the fragment in a full page, with hrefs resolved
   * against the website URL and srcs against the first API base URL.
   */
  public static String wrapHtmlForDisplay(Context context, String html) {
    if (html == null) {
      return "";
    }

    String html_final= String.format(
            "<html>" +
                    "<head>" +
                    "%s" +
                    "<style type=\"text/css\">" +
                    "body {" +
                    "%s" +
                    "color: %s;" +
                    " background-color: #00;" +
                    "}" +
                    "img," +
                    "iframe," +
                    "video {" +
                    "display: inline;" +
                    "height: auto;" +
                    "max-width: 100%%;" +
                    "}" +
                    ".video-container {" +
                    "position: relative;" +
                    "padding-bottom: 56.25%%;" +
                    "padding-top: 35px;" +
                    "height: 0;" +
                    "overflow: hidden;" +
                    "}" +
                    ".video-container iframe {" +
                    "position: absolute;" +
                    "top:0;" +
                    "left: 0;" +
                    "width: 100%%;" +
                    "height: 100%%;" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body style=\"margin: 0; padding: 0\">%s</body>" +
                    "</html>",
            (AppConfigAccess.getFont2() == null ? "" : String.format("<link rel=\"stylesheet\" href=\"https://fonts.googleapis.com/css?family=%s\">", AppConfigAccess.getFont2().replaceAll("\\s+", "+"))),
            (AppConfigAccess.getFont2() == null ? "" : String.format("font-family: '%s', %s;", AppConfigAccess.getFont2(), "sans-serif")),
            "#" + Integer.toHexString(f.i.f.a.b(context, R.color.textPrimary) & 0x00ffffff),
            HtmlUtils.resolveUrls(new String[]{"src"},
                    HtmlUtils.resolveUrls(new String[]{"href"}, html, AppUtils.getAppConfig().getGeneral().getWebsiteUrl()),
                    ApiConfig.baseUrls[0]));

    f_2 document = AppUtils.parseHtml(html_final);
    h_2 docFeature = document.d0();
    ArrayList<h_2> images = docFeature.V("img");
    if (!images.isEmpty()) {
      for (h_2 dom : images) {
        q.c.c.b attrs = dom.f();
        String style = attrs.s("style");
        style = style.replaceAll("\\s+","").toLowerCase();
        // A zero in either slot means no usable size was found and the image falls back to full
        // width.
        float[] widthAndHeight = {0f, 0f};
        if (!style.isEmpty()) {
          // Pattern matching runs after whitespace is removed and the style is lowercased, so
          // "Width: 120px;" matches as "width:120px;".
          Pattern patternWidth = Pattern.compile("width:(.+?)px;");
          Pattern patternHeight = Pattern.compile("height:(.+?)px;");
          Matcher matcherWidth = patternWidth.matcher(style);
          Matcher matcherHeight = patternHeight.matcher(style);
          try {
            if (matcherWidth.find()){
              widthAndHeight[0] = Float.parseFloat(matcherWidth.group(1).trim());
            }
          } catch (NumberFormatException | IllegalStateException e) {
            a.R(e);
          }
          try {
            if (matcherHeight.find()) {
              widthAndHeight[1] = Float.parseFloat(matcherHeight.group(1).trim());
            }
          } catch (NumberFormatException | IllegalStateException e) {
            a.R(e);
          }
        }

        // The inline style is always removed; only the extracted width and height survive as
        // attributes.
        int indexOfStyle = attrs.y("style");
        if (indexOfStyle != -1) {
          attrs.C(indexOfStyle);
        }

        // Images keep their inline size only if it fits between the horizontal margins
        if (widthAndHeight[0] == 0f || widthAndHeight[1] == 0f || widthAndHeight[0] > (ShopUtils.getScreenSize(context).x - context.getResources().getDimension(R.dimen.activity_horizontal_margin) - context.getResources().getDimension(R.dimen.activity_horizontal_margin))) {
          dom.O("width", "100%");
          dom.O("height", "auto");
        } else {
          dom.O("width", String.valueOf(widthAndHeight[0]));
          dom.O("height", String.valueOf(widthAndHeight[1]));
        }
      }
    }
    html_final = document.y();

    // Reparses the serialized output before handling iframes, so the video pass works on the
    // result of the image pass.
    document = AppUtils.parseHtml(html_final);
    docFeature = document.d0();
    ArrayList<h_2> videos = docFeature.V("iframe");
    if (!videos.isEmpty()) {
      for (h_2 dom : videos) {
        Uri abURI = ShopUtils.buildUri(dom.d("src"), true);
        if (abURI != null) {
          dom.O("src", abURI.toString());
        } else {
          dom.O("src", "");
        }

        dom.O("width", "100%");
        dom.O("height", "auto");
        // Wraps each iframe in the container whose padding ratio of 56.25% gives a 16:9 box.
        dom.b0("<div class=\"video-container\"></div>");
      }
    }
    return document.y();
  }

  @SuppressWarnings("deprecation")
  public static Spanned toSpanned(String html) {
    // The flag-taking overload exists only from Android N; older versions use the single-argument
    // form.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return Html.fromHtml(html.trim());
    } else {
      return Html.fromHtml(html.trim(), Html.FROM_HTML_MODE_LEGACY);
    }
  }

  /**
   * Unwraps font, big and small tags, keeping their content.
   */
  public static String stripFormatting(String html) {
    f_2 document = AppUtils.parseHtml(html);
    h_2 docFeature = document.d0();
    docFeature.V("font").c();
    docFeature.V("big").c();
    docFeature.V("small").c();

    // Headings are wrapped in bold paragraphs and then unwrapped
    for (int i = 1; i <= 6; i++) {
      c elements = docFeature.V("h" + i);
      elements.f("<b></b>");
      elements.f("<p></p>");
      docFeature.V("h" + i).c();
    }

    return document.y();
  }

  public static String removeInlineStyles(String html) {
    f_2 doc = AppUtils.parseHtml(html);
    h_2 docFeature = doc.d0();
    if (docFeature == null) {
      throw new NullPointerException();
    }

    String styles = "style";
    AppUtils.validateNotEmpty(styles);
    ArrayList<h_2> elements = AppUtils.collectElements(new d_2.b(styles), docFeature);

    if (!elements.isEmpty()) {
      for (h_2 e : elements) {
        // Style attributes on body are kept; the wrapper from wrapHtmlForDisplay sets the body
        // margin and padding there.
        if (!e.d.b.equalsIgnoreCase("body")) {
          q.c.c.b attrs = e.f();
          int indexOfStyle = attrs.y(styles);
          if (indexOfStyle != -1) {
            attrs.C(indexOfStyle);
          }
        }
      }
    }
    return doc.y();
  }
}
