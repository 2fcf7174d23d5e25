/*
 * Rewrites HTML through jsoup documents produced by AppUtils.parseHtml. wrapHtmlForDisplay is the
 * main path. It first resolves href values against the shop's website URL, then src values against
 * ApiConfig.baseUrl[0], both through resolveUrls. It then embeds the result in a page with font,
 * text colour and media CSS, and reparses twice: once to size img elements and once to wrap iframe
 * elements in a responsive container. toSpanned, stripFormatting and removeInlineStyles are
 * separate passes; the last two return whole serialised documents.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.shopping.api.ApiConfig;
import app.ui.Strings;

import nl.galnenia.galnenia.R;

import org.apache.commons.validator.routines.UrlValidator;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

public class HtmlUtils {
  public static String resolveUrls(String[] attrs, String html, String baseUrl) {
    if (!baseUrl.endsWith("/")) {
      baseUrl = baseUrl + "/";
    }



    Document document = AppUtils.parseHtml(html);

    ArrayList<Element> elements = new Elements();

    for (String attr : attrs) {
      Element body = document.body();
      if (body == null) {
        // A parsed document without a body stops here with NullPointerException.
        throw new NullPointerException();
      }

      AppUtils.validateNotEmpty(attr);
      attr = attr.trim();
      elements.addAll(AppUtils.collectElements(new Evaluator.Attribute(attr), body));
    }

    for (Element e : elements) {
      for (String attr : attrs) {
        String urlUnresolved = e.attr(attr);
        Uri absoluteUri = FilterUtils.buildUri(urlUnresolved, true);
        if (absoluteUri != null) {

          if (UrlValidator.getInstance().isValid(absoluteUri.toString())) {
            e.attr(attr, absoluteUri.toString());
          } else {
            e.attr(attr, baseUrl +
                    absoluteUri.toString().replaceFirst(absoluteUri.getScheme() + "://", ""));
          }
        } else {
          e.attr(attr, "");
        }
      }
    }

    return document.outerHtml();
  }

  public static String wrapHtmlForDisplay(Context context, String html) {
    if (html == null) {
      return "";
    }

    // %% is a literal percent sign for String.format, and the four arguments fill the font link,
    // font-family, colour and body slots in order. Masking with 0x00ffffff drops the alpha byte,
    // so 0xFF212121 gives #212121. Spaces in the font name become +, so Two Words becomes
    // Two+Words. The 56.25% padding gives .video-container a 16:9 box, since 9 / 16 = 0.5625.
    String wrappedHtml= String.format(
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
            (AppSettings.getFont2() == null ? "" : String.format("<link rel=\"stylesheet\" href=\"https://fonts.googleapis.com/css?family=%s\">", AppSettings.getFont2().replaceAll("\\s+", "+"))),
            (AppSettings.getFont2() == null ? "" : String.format("font-family: '%s', %s;", AppSettings.getFont2(), "sans-serif")),
            "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.textPrimary) & 0x00ffffff),
            HtmlUtils.resolveUrls(new String[]{"src"},
                    HtmlUtils.resolveUrls(new String[]{"href"}, html, AppUtils.getAppConfig().getGeneral().getWebsiteUrl()),
                    ApiConfig.baseUrl[0]));

    Document document = AppUtils.parseHtml(wrappedHtml);
    Element body = document.body();
    ArrayList<Element> images = body.getElementsByTag("img");
    if (!images.isEmpty()) {
      for (Element image : images) {
        Attributes attrs = image.attributes();
        String style = attrs.get("style");
        // jsoup returns an empty string for an absent style. Stripping whitespace and lowercasing
        // turns width: 300PX; into width:300px;, which parses to 300. The patterns need the
        // closing semicolon, and a value that will not parse is reported and stays 0.
        style = style.replaceAll("\\s+","").toLowerCase();
        float[] widthAndHeight = {0f, 0f};
        if (!style.isEmpty()) {
          Pattern patternWidth = Pattern.compile("width:(.+?)px;");
          Pattern patternHeight = Pattern.compile("height:(.+?)px;");
          Matcher matcherWidth = patternWidth.matcher(style);
          Matcher matcherHeight = patternHeight.matcher(style);
          try {
            if (matcherWidth.find()){
              widthAndHeight[0] = Float.parseFloat(matcherWidth.group(1).trim());
            }
          } catch (NumberFormatException | IllegalStateException e) {
            Strings.reportRuntimeException(e);
          }
          try {
            if (matcherHeight.find()) {
              widthAndHeight[1] = Float.parseFloat(matcherHeight.group(1).trim());
            }
          } catch (NumberFormatException | IllegalStateException e) {
            Strings.reportRuntimeException(e);
          }
        }

        // The style attribute is always dropped, so only the width and height set below remain.
        attrs.remove("style");

        // Images keep their inline size only if it fits between the horizontal margins
        if (widthAndHeight[0] == 0f || widthAndHeight[1] == 0f || widthAndHeight[0] > (FilterUtils.getScreenSize(context).x - context.getResources().getDimension(R.dimen.activity_horizontal_margin) - context.getResources().getDimension(R.dimen.activity_horizontal_margin))) {
          // Reached when either size is 0 or the width is over the limit. With a 1080 pixel screen
          // and 32 pixel margins the limit is 1080 - 32 - 32 = 1016, so a 1200 wide image fills
          // the width instead.
          image.attr("width", "100%");
          image.attr("height", "auto");
        } else {
          // String.valueOf on a float keeps the decimal, so 300 is written as 300.0.
          image.attr("width", String.valueOf(widthAndHeight[0]));
          image.attr("height", String.valueOf(widthAndHeight[1]));
        }
      }
    }
    wrappedHtml = document.outerHtml();

    document = AppUtils.parseHtml(wrappedHtml);
    body = document.body();
    ArrayList<Element> videos = body.getElementsByTag("iframe");
    if (!videos.isEmpty()) {
      // Each src becomes the built URI or an empty string, with no base fallback. The frame is
      // sized 100%/auto and wrapped in the video-container div, whose CSS stretches it over the
      // padded box.
      for (Element video : videos) {
        Uri absoluteUri = FilterUtils.buildUri(video.attr("src"), true);
        if (absoluteUri != null) {
          video.attr("src", absoluteUri.toString());
        } else {
          video.attr("src", "");
        }

        video.attr("width", "100%");
        video.attr("height", "auto");
        video.wrap("<div class=\"video-container\"></div>");
      }
    }
    return document.outerHtml();
  }

  @SuppressWarnings("deprecation")
  public static Spanned toSpanned(String html) {
    // Both branches use legacy mode; the one-argument form is the only one before API 24. html
    // must not be null, since trim is called on it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return Html.fromHtml(html.trim());
    } else {
      return Html.fromHtml(html.trim(), Html.FROM_HTML_MODE_LEGACY);
    }
  }

  /**
   * font, big and small tags are removed but their children kept.
   */
  public static String stripFormatting(String html) {
    Document document = AppUtils.parseHtml(html);
    Element body = document.body();
    body.getElementsByTag("font").unwrap();
    body.getElementsByTag("big").unwrap();
    body.getElementsByTag("small").unwrap();

    // Headings are wrapped in bold paragraphs and then unwrapped
    for (int i = 1; i <= 6; i++) {
      // For an h2 holding T, the heading is wrapped in b, then p is wrapped around the heading
      // inside b. Unwrapping the heading leaves T inside p inside b.
      Elements elements = body.getElementsByTag("h" + i);
      elements.wrap("<b></b>");
      elements.wrap("<p></p>");
      body.getElementsByTag("h" + i).unwrap();
    }

    return document.outerHtml();
  }

  /**
   * Every element with a style attribute except body loses it, so a style on body survives; a
   * missing body throws NullPointerException.
   */
  public static String removeInlineStyles(String html) {
    Document doc = AppUtils.parseHtml(html);
    Element body = doc.body();
    if (body == null) {
      throw new NullPointerException();
    }

    String styles = "style";
    AppUtils.validateNotEmpty(styles);
    ArrayList<Element> elements = AppUtils.collectElements(new Evaluator.Attribute(styles), body);

    if (!elements.isEmpty()) {
      for (Element e : elements) {
        if (!e.tagName().equalsIgnoreCase("body")) {
          Attributes attrs = e.attributes();
          attrs.remove(styles);
        }
      }
    }
    return doc.outerHtml();
  }
}
