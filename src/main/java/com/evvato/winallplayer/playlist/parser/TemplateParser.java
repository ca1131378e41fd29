/*
 * Reads a GBK-encoded .tpl XML file into a TemplateDimenData holding the template's width and
 * height, its list of area rectangles and an optional background bitmap. load checks the file
 * suffix and opens the file, then hands it to parse. parse builds the result from the Template
 * element, collects Area elements between Areas tags, and decodes the Base64 text of Background
 * into a Bitmap only when decodeImage is true. The closing Template tag attaches the bitmap and
 * returns the result.
 */
package com.evvato.winallplayer.playlist.parser;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.io.util.HexUtils;
import com.io.util.XmlFileChecker;
import com.io.util.cache.BitmapUtils;
import com.evvato.winallplayer.model.TemplateDimenData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析模板文件
 *
 */
public class TemplateParser {
    /**
     * Only the ".tpl" suffix is checked here, not the content. The method returns null if the
     * suffix check fails or if opening or parsing throws.
     */
    public static TemplateDimenData load(String path, boolean decodeImage) {
        if (!XmlFileChecker.isFileWithSuffix(".tpl", path)) {
            return null;
        }
        File file = new File(path);
        TemplateDimenData result = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            result = parse(inputStream, decodeImage);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * decodeImage decides only whether the Background text is turned into a Bitmap. Areas and
     * sizes are always parsed.
     */
    public static TemplateDimenData parse(InputStream inputStream, boolean decodeImage){
        try {

            XmlPullParser xmlPullParser = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "GBK");
            int eventType = xmlPullParser.getEventType();
            TemplateDimenData result = null;
            ArrayList<TemplateDimenData.ZoneDimen> areas = null;
            Bitmap bitmap = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("Template".equals(xmlPullParser.getName())) {
                            result = new TemplateDimenData();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyTemplateAttribute(result, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                        } else if ("Areas".equals(xmlPullParser.getName())) {
                            areas = new ArrayList<>();
                        } else if("Area".equals(xmlPullParser.getName())){
                            // ZoneDimen is an inner class, so each area needs an enclosing
                            // TemplateDimenData. A new, otherwise unused instance serves as that
                            // enclosing object rather than result.
                            TemplateDimenData templateDimenData = new TemplateDimenData();
                            TemplateDimenData.ZoneDimen area =templateDimenData.new ZoneDimen();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyAreaAttribute(area, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                            areas.add(area);
                        } else if("Background".equals(xmlPullParser.getName())){
                            // When decodeImage is false, nothing here reads the Background text,
                            // so the main loop simply steps over it.
                            if(decodeImage){
                                try{
                                    // nextText reads the element's text and moves the parser to
                                    // the closing Background tag.
                                    String base64Image = xmlPullParser.nextText();
                                    byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
                                    bitmap = BitmapUtils.loadBitmapFromBytes(bytes);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    bitmap = null;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("Areas".equals(xmlPullParser.getName())) {
                            // The collected areas are attached to the result only at the closing
                            // Areas tag.
                            result.zoneDimens = areas;
                        } else if("Template".equals(xmlPullParser.getName())){
                            // backgroundSmall and thumbnail are always cleared on the result. Only
                            // the full-size background is set, and it stays null when decoding was
                            // skipped or failed.
                            result.background = bitmap;
                            result.backgroundSmall = null;
                            result.thumbnail = null;
                            Log.i("ContentValues", "解析完成parse: "+ result.toString());
                            return result;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // This is reached only when no closing Template tag was seen. The areas are attached,
            // but no background is set.
            result.zoneDimens = areas;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void applyTemplateAttribute(TemplateDimenData tz, String name, String value) {
        // Logs every Template attribute name and value, including ones that are then ignored.
        Log.i("xyz", "setTemplateDimenDataAttribute: attrName="+name);
        Log.i("xyz", "setTemplateDimenDataAttribute: attrValue="+value);
        if ("Width".equals(name)) {
            tz.width = HexUtils.parseInt(value);
        }  else if("Height".equals(name)){
            tz.height = HexUtils.parseInt(value);
        }
    }

    private static void applyAreaAttribute(TemplateDimenData.ZoneDimen tz, String name, String value) {
        if ("Title".equals(name)) {
            tz.title = value;
        } else if ("Left".equals(name)) {
            // Each coordinate is narrowed to an int by the cast after HexUtils.parseNumber reads
            // it.
            tz.left = (int) HexUtils.parseNumber(value);
        } else if ("Top".equals(name)) {
            tz.top = (int) HexUtils.parseNumber(value);
        } else if ("Right".equals(name)) {
            tz.right = (int) HexUtils.parseNumber(value);
        } else if ("Bottom".equals(name)) {
            tz.bottom = (int) HexUtils.parseNumber(value);
        }
    }
}
