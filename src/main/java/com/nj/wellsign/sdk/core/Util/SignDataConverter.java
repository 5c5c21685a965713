/*
 * Converts sign objects between three forms: local database records whose JSON is in localContent,
 * the server's upload and download shapes, and PDF page content written through MuPDF. On upload,
 * appendServerObjects sends each record by objType to a converter. Each converter returns
 * SignObjToServer entries and fills one shared map from random 10-character keys to JSON or base64
 * payloads. On download, importServerSigns builds local records with the buildLocal methods,
 * replaces the user's saved objects, and queues any missing image files for download. The export
 * and add methods render or write objects onto pages, and the read methods collect SignInfo from
 * signature data and metadata. Several methods read or reset process-wide state held in AppConfig.
 */
package com.nj.wellsign.sdk.core.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Path;
import com.artifex.mupdf.fitz.Point;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.android.AndroidImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.sdk.core.addsign.SignPoint;
import com.nj.wellsign.sdk.core.bean.ElectricSignData;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.MarkPen2Json;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.sdk.core.bean.RidingSeal2Json;
import com.nj.wellsign.sdk.core.bean.RidingSealToServer;
import com.nj.wellsign.sdk.core.bean.Seal2Server;
import com.nj.wellsign.sdk.core.bean.Shape2Json;
import com.nj.wellsign.sdk.core.bean.Shape2Server;
import com.nj.wellsign.sdk.core.bean.SignMarkPenToServer;
import com.nj.wellsign.sdk.core.bean.SignObjToLocalDto;
import com.nj.wellsign.sdk.core.bean.SignObjToServer;
import com.nj.wellsign.sdk.core.bean.SignStrokeToServer;
import com.nj.wellsign.sdk.core.bean.Text2Json;
import com.nj.wellsign.sdk.core.bean.Text2Server;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.CurveLine;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 签批数据在本地结构与服务端结构之间的转换
 */

public class SignDataConverter {

    /**
     * Wraps every mark-pen stroke of one record into a single server object. convertMarkPens fills
     * its Ps and P, and if it yields at least one stroke, the JSON array of strokes is put in
     * signImgDataJsonMap under a fresh random key set through setmR. With no strokes it returns
     * null, so callers must check, as appendServerObjects does.
     */
    public static SignObjToServer buildMarkPenServerObj(Map<String, String> signImgDataJsonMap,
                                                        SignObjectRecord cloudObjRec,
                                                        Page page) {
        SignObjToServer signObjToServer = new SignObjToServer(cloudObjRec);
        // The key is drawn before conversion but only stored and used when conversion produced
        // strokes.
        String gR = DisplayUtils.randomString(10);
        List<SignMarkPenToServer> markPenToServers = convertMarkPens(cloudObjRec, page, signObjToServer);
        if (markPenToServers.size() > 0) {
            signObjToServer.setmR(gR);
            signImgDataJsonMap.put(signObjToServer.getmR(), JSON.toJSONString(markPenToServers));
            return signObjToServer;
        } else {
            return null;
        }
    }

    /**
     * Same pattern as buildMarkPenServerObj, for fountain-pen strokes, with the key set through
     * setwR. convertStrokes returns an empty list both for an empty array and when no Bezier
     * points were found, so either case yields null here.
     */
    public static SignObjToServer buildStrokeServerObj(Map<String, String> signImgDataJsonMap,
                                                          SignObjectRecord cloudObjRec,
                                                          Page page) {
        SignObjToServer signObjToServer = new SignObjToServer(cloudObjRec);
        String vR = DisplayUtils.randomString(10);
        List<SignStrokeToServer> strokeToServers = convertStrokes(cloudObjRec, page, signObjToServer);
        if (strokeToServers.size() > 0) {
            signObjToServer.setwR(vR);
            signImgDataJsonMap.put(signObjToServer.getwR(), JSON.toJSONString(strokeToServers));
            return signObjToServer;
        } else {
            return null;
        }
    }

    /**
     * Each array element is itself a JSON string for one FountainPenStroke. Entries that
     * FountainPenStroke.fromJson returns null for are dropped rather than failing the load. Loaded
     * strokes are flagged saved, cleared of selection and bound to the given page before being
     * returned in input order.
     */
    public static LinkedList<FountainPenStroke> loadQuillNotes(SignObjectRecord signObjectDto, Page page) {
        List<String> strokeStrs = JSONArray.parseArray(signObjectDto.getLocalContent(), String.class);
        FountainPenStroke stroke;
        LinkedList<FountainPenStroke> notes = new LinkedList<>();
        Gson gson = new Gson();
        for (String strokeStr : strokeStrs) {
            stroke = FountainPenStroke.fromJson(strokeStr, gson);
            if (stroke == null) continue;
            stroke.saved = true;
            stroke.selected = false;
            stroke.setPage(page);
            notes.add(stroke);
        }
        return notes;
    }

    /**
     * Besides returning one SignMarkPenToServer per entry, this writes two strings onto signObj.
     * Ps is "pageWidth,pageHeight" and P is the strokes' bounding box as "x,y,width,height" with
     * four decimals and y flipped against the page height. Example: page height 800 and points
     * (100,700) and (150,650) give flipped y values 100 and 150, so P is
     * "100.0000,100.0000,50.0000,50.0000". On an empty array it returns before touching signObj.
     */
    public static List<SignMarkPenToServer> convertMarkPens(SignObjectRecord signObjectDto, Page page, SignObjToServer signObj) {
        List<SignMarkPenToServer> markPens = new ArrayList<>(16);
        List<MarkPen2Json> markPenDtos = JSONArray.parseArray(signObjectDto.getLocalContent(), MarkPen2Json.class);
        if (markPenDtos.size() == 0) return markPens;
        // The minima start at Float.MAX_VALUE and the maxima at 0, so the box's far edges are
        // never below 0.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        DecimalFormat df = new DecimalFormat("##0.0000");
        float pageHeight = page.getPdfHeight();

        signObj.setPs(page.getPdfWidth() + "," + page.getPdfHeight());
        for (MarkPen2Json dto : markPenDtos) {
            markPens.add(markPenToServer(dto));

            for (PointF pointF : dto.getDocPoints()) {
                if (pointF.x < minX) minX = pointF.x;
                // y is measured as pageHeight - y here, so the box is expressed from the opposite
                // page edge to the stored doc points.
                if (pageHeight - pointF.y < minY) minY = pageHeight - pointF.y;
                if (pointF.x > maxX) maxX = pointF.x;
                if (pageHeight - pointF.y > maxY) maxY = pageHeight - pointF.y;
            }
        }

        // Width and height are max minus min of the flipped values, so they are never negative
        // once at least one point was seen.
        signObj.setP(df.format(minX) + "," + df.format(minY) + "," + df.format(maxX - minX) + "," + df.format(maxY - minY));
        return markPens;
    }

    /**
     * Works like convertMarkPens for fountain-pen strokes, with two differences. The bounding box
     * comes from the points of each stroke's Bezier segments rather than its raw points, and
     * unparseable strokes are skipped. Ps is set before the loop, so it is written even when the
     * method later returns an empty list.
     */
    public static List<SignStrokeToServer> convertStrokes(SignObjectRecord signObjectDto, Page page, SignObjToServer signObj) {
        List<SignStrokeToServer> strokes = new ArrayList<>(16);
        List<String> strokeStrList = JSONArray.parseArray(signObjectDto.getLocalContent(), String.class);
        if (strokeStrList.size() == 0) return strokes;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        DecimalFormat df = new DecimalFormat("##0.0000");
        float pageHeight = page.getPdfHeight();

        signObj.setPs(page.getPdfWidth() + "," + page.getPdfHeight());
        FountainPenStroke stroke;
        Gson gson = new Gson();
        for (String strokeStr : strokeStrList) {
            stroke = FountainPenStroke.fromJson(strokeStr, gson);
            if (stroke == null) continue;
            stroke.selected = false;
            stroke.setPage(page);
            strokes.add(strokeToServer(stroke));
            for (List<PointF> pointFS : stroke.getBezierSegments()) {
                for (PointF pointF : pointFS) {
                    if (pointF.x < minX) minX = pointF.x;
                    if (pageHeight - pointF.y < minY) minY = pageHeight - pointF.y;
                    if (pointF.x > maxX) maxX = pointF.x;
                    if (pageHeight - pointF.y > maxY) maxY = pageHeight - pointF.y;
                }
            }
        }
        // If no stroke contributed a Bezier point, the minima still hold their start value. The
        // method then returns a fresh empty list, discarding any strokes converted so far, and P
        // is left unset.
        if (minX == Float.MAX_VALUE || minY == Float.MAX_VALUE) {
            return new ArrayList<>();
        }
        signObj.setP(df.format(minX) + "," + df.format(minY) + "," + df.format(maxX - minX) + "," + df.format(maxY - minY));
        return strokes;
    }


    /**
     * Produces one server object per image entry and chooses the resource layout by imageType.
     * Types 1 and 2 become type 4 with Seal2Server JSON under the key set through setsR. Type 4
     * becomes type 0 with two map entries: the Bezier list under the setdR key and the base64
     * image under the setdV key. Any other type stores the base64 image under the setiR key and
     * keeps the type the constructor copied from the record.
     */
    public static List<SignObjToServer> convertImages(SignObjectRecord signObjectDto, Map<String, String> signImgDataJsonMap, Page page) {
        List<SignObjToServer> signObjs = new ArrayList<>(16);
        DecimalFormat df = new DecimalFormat("##0.0000");
        List<Image2Json> imageDtos = JSONArray.parseArray(signObjectDto.getLocalContent(), Image2Json.class);
        float pageHeight = page.getPdfHeight();
        float pageWidth = page.getPdfWidth();
        for (Image2Json dto : imageDtos) {
            SignObjToServer signObj = new SignObjToServer(signObjectDto);
            signObj.setRotate(dto.getDegree());
            signObj.setPs(pageWidth + "," + pageHeight);
            String resourceId;
            // For imageType 4 the stroke data is stored first under its own key. The image itself
            // gets a second, different key further down.
            if (dto.getImageType() == 4) {
                signObj.setType(0);
                resourceId = DisplayUtils.randomString(10);
                signObj.setdR(resourceId);
                signImgDataJsonMap.put(resourceId, JSON.toJSONString(dto.getSignStrokeBezierList()));
            }

            // P holds the corner from the stored center, with y flipped. Example: center
            // (300,500), size 100x40, page height 800 give x 250 and y 800-500-20=280, so P is
            // "250.0000,280.0000,100,40". Width and height are appended without the four-decimal
            // format.
            float minX = dto.getCenterX() - dto.getBitmapWidth() / 2;
            float minY = pageHeight - dto.getCenterY() - dto.getBitmapHeight() / 2;
            signObj.setP(df.format(minX) + "," + df.format(minY)
                    + "," + dto.getBitmapWidth() + "," + dto.getBitmapHeight());

            Log.e("SDKO", "提交服务数据：" + signObj.getP());
            Log.e("SDKO", "提交服务数据 pdfHeight：" + pageHeight);
            // A new key is drawn for the image payload in every branch, independent of the stroke
            // key chosen above.
            resourceId = DisplayUtils.randomString(10);
            if (dto.getImageType() == 1 || dto.getImageType() == 2) {
                signObj.setType(4);
                signObj.setsR(resourceId);
                Seal2Server sealDto = new Seal2Server();
                sealDto.setSealId(dto.getSealId());
                sealDto.setSealName(dto.getSealName());
                sealDto.setTeamId(dto.getTeamId());
                sealDto.setImg(dto.getImgBase64String());
                signImgDataJsonMap.put(resourceId, JSON.toJSONString(sealDto));
            } else if (dto.getImageType() == 4) {
                signObj.setdV(resourceId);
                signImgDataJsonMap.put(resourceId, dto.getImgBase64String());
            } else {
                signObj.setiR(resourceId);
                signImgDataJsonMap.put(resourceId, dto.getImgBase64String());
            }
            signObjs.add(signObj);
        }
        return signObjs;
    }

    /**
     * Collapses a riding seal into one server object: the seal's metadata plus every slice image
     * and slice rectangle go into a single RidingSealToServer, which is stored as JSON under the
     * key set through setcR. Rotation is forced to 0.
     */
    public static List<SignObjToServer> convertRidingSeal(SignObjectRecord signObjectDto, Map<String, String> signImgDataJsonMap, Page page) {
        List<SignObjToServer> signObjs = new ArrayList<>(16);
        RidingSeal2Json ridingSeal = JSONObject.parseObject(signObjectDto.getLocalContent(), RidingSeal2Json.class);
        float pageHeight = page.getPdfHeight();
        float pageWidth = page.getPdfWidth();
        List<Image2Json> imageDtos = ridingSeal.getSliceImgList();
        SignObjToServer signObj = new SignObjToServer(signObjectDto);
        signObj.setRotate(0);
        signObj.setPs(pageWidth + "," + pageHeight);
        RidingSealToServer rideSealToServer = new RidingSealToServer();
        rideSealToServer.setSealId(ridingSeal.getSealId());
        rideSealToServer.setSealName(ridingSeal.getSealName());
        rideSealToServer.setHeight(ridingSeal.getSealPhysicsHeight());
        rideSealToServer.setWidth(ridingSeal.getSealPhysicsWidth());
        rideSealToServer.setTeamId(ridingSeal.getTeamId());
        rideSealToServer.setImg(ridingSeal.getImgBase64String());
        rideSealToServer.setYscale(ridingSeal.getHeightScale());
        List<String> crossImgs = new ArrayList<>(imageDtos.size());
        List<List<Float>> crossRects = new ArrayList<>(imageDtos.size());
        // Each slice rectangle is [x, y, width, height], with the corner taken from the slice
        // center and y flipped, in the same way as convertImages.
        for (Image2Json dto : imageDtos) {
            List<Float> rectF = new ArrayList<>(4);
            crossImgs.add(dto.getImgBase64String());
            float minX = dto.getCenterX() - dto.getBitmapWidth() / 2;
            float minY = pageHeight - dto.getCenterY() - dto.getBitmapHeight() / 2;

            rectF.add(minX);
            rectF.add(minY);
            rectF.add((float) dto.getBitmapWidth());
            rectF.add((float) dto.getBitmapHeight());
            crossRects.add(rectF);
        }
        rideSealToServer.setCrossImgs(crossImgs);
        rideSealToServer.setCrossRects(crossRects);
        String resourceId = DisplayUtils.randomString(10);
        signObj.setcR(resourceId);
        // P on the server object is copied from the first slice's rectangle. An empty slice list
        // therefore throws here. These values go through Float string conversion rather than the
        // four-decimal format.
        List<Float> rectF = crossRects.get(0);
        signObj.setP(rectF.get(0) + "," + rectF.get(1) + "," + rectF.get(2) + "," + rectF.get(3));
        signImgDataJsonMap.put(resourceId, JSONObject.toJSONString(rideSealToServer));
        signObjs.add(signObj);
        return signObjs;
    }

    /**
     * One server object per text entry. The first point in pointList is the text's center, and the
     * corner is center minus half the size, with y used as stored and not flipped against the page
     * height. Example: center (200,100) and size 80x20 give P "160.0000,90.0000,80,20". The
     * Text2Server JSON goes directly into settR rather than into the resource map.
     */
    public static List<SignObjToServer> convertTexts(SignObjectRecord signObjectDto, Page page) {
        List<SignObjToServer> signObjs = new ArrayList<>(16);
        DecimalFormat df = new DecimalFormat("##0.0000");
        List<Text2Json> data = JSONArray.parseArray(signObjectDto.getLocalContent(), Text2Json.class);

        float pageHeight = page.getPdfHeight();
        float pageWidth = page.getPdfWidth();
        for (Text2Json dto : data) {
            SignObjToServer signObj = new SignObjToServer(signObjectDto);
            signObj.setRotate(dto.getDegree());
            signObj.setPs(pageWidth + "," + pageHeight);

            // Throws if pointList is empty, since index 0 is read unconditionally.
            PointF pf = dto.getPointList().get(0);
            float minX = pf.x - dto.getTextWidth() / 2;
            float minY = pf.y - dto.getTextHeight() / 2;
            signObj.setP(df.format(minX) + "," + df.format(minY)
                    + "," + dto.getTextWidth() + "," + dto.getTextHeight());

            Log.e("SDKO", "提交服务数据：" + signObj.getP());
            Log.e("SDKO", "提交服务数据 pdfHeight：" + pageHeight);
            Text2Server tR = new Text2Server(dto);
            Log.e("SDKO", JSON.toJSONString(tR));
            signObj.settR(JSON.toJSONString(tR));

            signObjs.add(signObj);
        }
        return signObjs;
    }

    /**
     * Reads pointList indexes 1 and 4 as opposite corners, the order that buildLocalShape writes:
     * center, then four corners. At least five points are required. Example: page height 800,
     * point 1 (100,200) and point 4 (300,260) give P "100.0000,600.0000,200.0000,60.0000".
     * Shape2Server JSON goes inline through setgR.
     */
    public static List<SignObjToServer> convertShapes(SignObjectRecord signObjectDto, Page page) {
        List<SignObjToServer> signObjs = new ArrayList<>(16);
        DecimalFormat df = new DecimalFormat("##0.0000");
        List<Shape2Json> data = JSONArray.parseArray(signObjectDto.getLocalContent(), Shape2Json.class);

        float pageHeight = page.getPdfHeight();
        float pageWidth = page.getPdfWidth();
        for (Shape2Json dto : data) {
            SignObjToServer signObj = new SignObjToServer(signObjectDto);
            signObj.setPs(pageWidth + "," + pageHeight);

            PointF pf = dto.getPointList().get(1);
            // abs keeps width and height positive whichever corner lies further left or higher.
            float width = Math.abs(dto.getPointList().get(4).x - dto.getPointList().get(1).x);
            float height = Math.abs(dto.getPointList().get(4).y - dto.getPointList().get(1).y);
            signObj.setP(df.format(pf.x) + "," + df.format(pageHeight - pf.y)
                    + "," + df.format(width) + "," + df.format(height));

            Log.e("SDKO", "提交服务数据：" + signObj.getP());
            Log.e("SDKO", "提交服务数据 pdfHeight：" + pageHeight);
            Shape2Server gR = new Shape2Server(dto);
            Log.e("SDKO", JSON.toJSONString(gR));
            signObj.setgR(JSON.toJSONString(gR));

            signObjs.add(signObj);
        }
        return signObjs;
    }


    /**
     * Rebuilds handwriting strokes from the JSON file at signDataPath. Each entry of lineArray
     * becomes one stroke whose color is "#" plus the stored color without "0x". Each gridArray
     * string becomes five point groups. A file that can't be read returns an empty list, and a
     * JSONException returns the strokes built so far. Number parse errors and grids with fewer
     * than 12 points are not caught here and propagate to the caller.
     */
    public static List<SignStrokeToServer> convertHandwriting(int pageNum, Image2Json imageDto, DV_DocViewer viewer) {
        List<SignStrokeToServer> strokes = new ArrayList<>(16);

        String signDataPath = imageDto.getSignDataPath();
        File jsonFile = new File(signDataPath);
        FileReader fileReader = null;
        StringBuffer sb = new StringBuffer();
        try {
            fileReader = new FileReader(jsonFile);
            BufferedReader br = new BufferedReader(fileReader);
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return strokes;
        }
        // A new Matrix is the identity and is never changed, so its mapPoints call in
        // transformPoints leaves the points as they are.
        Matrix matrixScreenPix = new Matrix();
        org.json.JSONObject jsonObj;
        try {
            jsonObj = new org.json.JSONObject(sb.toString());

            org.json.JSONArray lineArrays = jsonObj.getJSONArray("lineArray");
            // bornRectSize is "width,height" of the space the grid points were recorded in. The
            // rotation below pivots on its center.
            String bornRectSizes = jsonObj.optString("bornRectSize");
            String[] bornRectSize = bornRectSizes.split(",");
            float vW = Float.parseFloat(bornRectSize[0]);
            float vH = Float.parseFloat(bornRectSize[1]);
            // Scale from recorded space to the saved image. Example: a saved image height of 200
            // and a born height of 400 give 0.5.
            float scalePix = imageDto.getSignImageHeight4Save() / vH;
            Matrix signMatrix = new Matrix();
            signMatrix.setRotate(imageDto.getDegree(), vW / 2, vH / 2);
            for (int i = 0; i < lineArrays.length(); i++) {
                SignStrokeToServer stroke = new SignStrokeToServer();
                org.json.JSONObject lineObj = lineArrays.optJSONObject(i);
                org.json.JSONArray gridArrays = lineObj.optJSONArray("gridArray");
                String color = lineObj.optString("color").replace("0x", "");
                stroke.setC("#" + color);
                List<List<List<Float>>> gridLists = new ArrayList<>(5);
                for (int j = 0; j < gridArrays.length(); j++) {
                    List<SignPoint> points = new ArrayList<>();
                    String ptss = gridArrays.getString(j);
                    // Splitting on ")" and then removing "(" turns "(1,2)(3,4)" into "1,2" and
                    // "3,4". Each pair is then split on the comma.
                    String[] pts = ptss.split("[)]");
                    for (int k = 0; k < pts.length; k++) {
                        pts[k] = pts[k].replace("(", "");
                        String[] pt = pts[k].split(",");
                        PointF pf = new PointF(Float.parseFloat(pt[0]), Float.parseFloat(pt[1]));
                        points.add(new SignPoint(pf.x, pf.y));
                    }
                    // Points 0 to 11 are each rotated by the image's degree around the born rect's
                    // center before mapping. A grid with fewer than 12 points throws
                    // IndexOutOfBoundsException.
                    float[] p0 = new float[2];
                    p0[0] = points.get(0).getX();
                    p0[1] = points.get(0).getY();
                    signMatrix.mapPoints(p0);
                    float[] p1 = new float[2];
                    p1[0] = points.get(1).getX();
                    p1[1] = points.get(1).getY();
                    signMatrix.mapPoints(p1);
                    float[] p2 = new float[2];
                    p2[0] = points.get(2).getX();
                    p2[1] = points.get(2).getY();
                    signMatrix.mapPoints(p2);
                    float[] p3 = new float[2];
                    p3[0] = points.get(3).getX();
                    p3[1] = points.get(3).getY();
                    signMatrix.mapPoints(p3);
                    float[] p4 = new float[2];
                    p4[0] = points.get(4).getX();
                    p4[1] = points.get(4).getY();
                    signMatrix.mapPoints(p4);

                    float[] p5 = new float[2];
                    p5[0] = points.get(5).getX();
                    p5[1] = points.get(5).getY();
                    signMatrix.mapPoints(p5);
                    float[] p6 = new float[2];
                    p6[0] = points.get(6).getX();
                    p6[1] = points.get(6).getY();
                    signMatrix.mapPoints(p6);
                    float[] p7 = new float[2];
                    p7[0] = points.get(7).getX();
                    p7[1] = points.get(7).getY();
                    signMatrix.mapPoints(p7);
                    float[] p8 = new float[2];
                    p8[0] = points.get(8).getX();
                    p8[1] = points.get(8).getY();
                    signMatrix.mapPoints(p8);
                    float[] p9 = new float[2];
                    p9[0] = points.get(9).getX();
                    p9[1] = points.get(9).getY();
                    signMatrix.mapPoints(p9);
                    float[] p10 = new float[2];
                    p10[0] = points.get(10).getX();
                    p10[1] = points.get(10).getY();
                    signMatrix.mapPoints(p10);
                    float[] p11 = new float[2];
                    p11[0] = points.get(11).getX();
                    p11[1] = points.get(11).getY();
                    signMatrix.mapPoints(p11);
                    // Groups are: the start point, then three points per group for 1–3, 4–6 and
                    // 7–9, then 10 and 11 followed by the start point again, which closes the
                    // outline.
                    List<List<Float>> gridPoints = new ArrayList<>(5);
                    List<Float> start = new ArrayList<>(2);
                    float[] temp = transformPoints(p0, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    start.add(temp[0]);
                    start.add(temp[1]);
                    gridPoints.add(start);

                    List<Float> p0123 = new ArrayList<>(6);
                    temp = transformPoints(p1, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p0123.add(temp[0]);
                    p0123.add(temp[1]);
                    temp = transformPoints(p2, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p0123.add(temp[0]);
                    p0123.add(temp[1]);
                    temp = transformPoints(p3, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p0123.add(temp[0]);
                    p0123.add(temp[1]);
                    gridPoints.add(p0123);

                    List<Float> p4567 = new ArrayList<>(6);
                    temp = transformPoints(p4, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p4567.add(temp[0]);
                    p4567.add(temp[1]);
                    temp = transformPoints(p5, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p4567.add(temp[0]);
                    p4567.add(temp[1]);
                    temp = transformPoints(p6, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p4567.add(temp[0]);
                    p4567.add(temp[1]);
                    gridPoints.add(p4567);

                    List<Float> p8910 = new ArrayList<>(6);
                    temp = transformPoints(p7, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p8910.add(temp[0]);
                    p8910.add(temp[1]);
                    temp = transformPoints(p8, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p8910.add(temp[0]);
                    p8910.add(temp[1]);
                    temp = transformPoints(p9, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p8910.add(temp[0]);
                    p8910.add(temp[1]);
                    gridPoints.add(p8910);

                    List<Float> p111200 = new ArrayList<>(6);
                    temp = transformPoints(p10, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p111200.add(temp[0]);
                    p111200.add(temp[1]);
                    temp = transformPoints(p11, scalePix, viewer, matrixScreenPix, imageDto, pageNum);
                    p111200.add(temp[0]);
                    p111200.add(temp[1]);
                    p111200.add(start.get(0));
                    p111200.add(start.get(1));
                    gridPoints.add(p111200);
                    gridLists.add(gridPoints);
                }
                stroke.setG(gridLists);
                strokes.add(stroke);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strokes;
    }

    /**
     * Maps one rotated grid point into document coordinates. The point is scaled, offset by the
     * image's corner after that corner is converted to page-view coordinates, and the sum is
     * converted back to doc coordinates through the viewer. The corner uses centerY plus half the
     * height, and the result finally passes through the identity matrix.
     */
    private static float[] transformPoints(float[] pf, float scale, DV_DocViewer viewer,
                                           Matrix matrix, Image2Json imageDto, int pageNum) {
        float bleft = imageDto.getCenterX() - imageDto.getBitmapWidth() / 2;
        float btop = imageDto.getCenterY() + imageDto.getBitmapHeight() / 2;
        PointF pageTopLeft = new PointF(bleft , btop);
        PointF pf007 = new PointF(pf[0] * scale, pf[1] * scale);
        viewer.docToPageViewPoint(pageNum, pageTopLeft);
        pf007.set(pf007.x + pageTopLeft.x, pf007.y + pageTopLeft.y);
        viewer.pageViewToDocPoint(pageNum, pf007);

        float[] scrP = new float[]{pf007.x, pf007.y};
        matrix.mapPoints(scrP);
        return scrP;
    }

    /**
     * Serializes one mark-pen stroke: color as hex, thickness and alpha, and per point [x, y,
     * midX, midY], where the midpoint is with the next point and the last point repeats itself.
     * Values are rounded to two decimals by formatting with "#.00" and parsing back. Example:
     * (10,20),(14,30) becomes [10,20,12,25],[14,30,14,30].
     */
    private static SignMarkPenToServer markPenToServer(MarkPen2Json markPenDto) {
        SignMarkPenToServer signMarkPenToServer = new SignMarkPenToServer();

        signMarkPenToServer.setC(DisplayUtils.colorIntToHex(markPenDto.getPenColor()));
        signMarkPenToServer.setT(markPenDto.getDocPenThickness());
        signMarkPenToServer.setA(markPenDto.getPenAlpha());
        List<PointF> points = markPenDto.getDocPoints();
        DecimalFormat df = new DecimalFormat("#.00");
        List<List<Float>> markPenPoint = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            List<Float> point = new ArrayList<>(4);
            point.add(Float.parseFloat(df.format((points.get(i).x))));
            point.add(Float.parseFloat(df.format((points.get(i).y))));
            // 与下一个点的中点，最后一个点取自身
            if (i < points.size() - 1) {
                point.add(Float.parseFloat(df.format((points.get(i).x + points.get(i + 1).x) / 2)));
                point.add(Float.parseFloat(df.format((points.get(i).y + points.get(i + 1).y) / 2)));
            } else {
                point.add(Float.parseFloat(df.format((points.get(i).x))));
                point.add(Float.parseFloat(df.format((points.get(i).y))));
            }
            markPenPoint.add(point);
        }
        signMarkPenToServer.setP(markPenPoint);

        return signMarkPenToServer;
    }

    /**
     * S gets [x, y, pressure] per doc point, with coordinates to two decimals and pressure to
     * four. The pressures list must be at least as long as the points list. G is built from Bezier
     * segments with unrounded coordinates.
     */
    private static SignStrokeToServer strokeToServer(FountainPenStroke strokeDto) {
        SignStrokeToServer stroke = new SignStrokeToServer();
        stroke.setC(DisplayUtils.colorIntToHex(strokeDto.penColor));
        stroke.setT(strokeDto.docPenThickness);
        List<PointF> points = strokeDto.getDocPoints();
        List<Float> weights = strokeDto.getPressures();
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormat wf = new DecimalFormat("#.0000");
        List<List<Float>> strokeList = new ArrayList<>(16);
        for (int i = 0; i < points.size(); i++) {
            List<Float> point = new ArrayList<>(3);
            point.add(Float.parseFloat(df.format((points.get(i).x))));
            point.add(Float.parseFloat(df.format((points.get(i).y))));
            point.add(Float.parseFloat(wf.format(weights.get(i))));
            strokeList.add(point);
        }
        stroke.setS(strokeList);

        List<List<List<Float>>> gridList = new ArrayList<>();
        for (List<PointF> pointsList : strokeDto.getBezierSegments()) {
            // Segments with fewer than 10 points are skipped. A 13-point segment gives five
            // groups: start, 1–3, 4–6, 7–9 and 10–12. A 10-point segment also gives five, with
            // points 4–6 emitted twice followed by 7–9. Any other size of 10 or more gives only
            // the first three groups.
            if (pointsList.size() < 10) continue;
            List<List<Float>> rectFList = new ArrayList<>(5);
            List<Float> rectFStart = new ArrayList<>(2);
            rectFStart.add(pointsList.get(0).x);
            rectFStart.add(pointsList.get(0).y);
            rectFList.add(rectFStart);
            List<Float> point1p3 = new ArrayList<>(6);
            point1p3.add(pointsList.get(1).x);
            point1p3.add(pointsList.get(1).y);
            point1p3.add(pointsList.get(2).x);
            point1p3.add(pointsList.get(2).y);
            point1p3.add(pointsList.get(3).x);
            point1p3.add(pointsList.get(3).y);
            rectFList.add(point1p3);
            List<Float> point4p6 = new ArrayList<>(6);
            point4p6.add(pointsList.get(4).x);
            point4p6.add(pointsList.get(4).y);
            point4p6.add(pointsList.get(5).x);
            point4p6.add(pointsList.get(5).y);
            point4p6.add(pointsList.get(6).x);
            point4p6.add(pointsList.get(6).y);
            rectFList.add(point4p6);
            //按照原始size保存
            if (pointsList.size() == 13) {
                List<Float> point7p9 = new ArrayList<>(6);
                point7p9.add(pointsList.get(7).x);
                point7p9.add(pointsList.get(7).y);
                point7p9.add(pointsList.get(8).x);
                point7p9.add(pointsList.get(8).y);
                point7p9.add(pointsList.get(9).x);
                point7p9.add(pointsList.get(9).y);
                rectFList.add(point7p9);
                List<Float> point10p12 = new ArrayList<>(6);
                point10p12.add(pointsList.get(10).x);
                point10p12.add(pointsList.get(10).y);
                point10p12.add(pointsList.get(11).x);
                point10p12.add(pointsList.get(11).y);
                point10p12.add(pointsList.get(12).x);
                point10p12.add(pointsList.get(12).y);
                rectFList.add(point10p12);
            } else if (pointsList.size() == 10) {
                List<Float> point7p9 = new ArrayList<>(6);
                point7p9.add(pointsList.get(4).x);
                point7p9.add(pointsList.get(4).y);
                point7p9.add(pointsList.get(5).x);
                point7p9.add(pointsList.get(5).y);
                point7p9.add(pointsList.get(6).x);
                point7p9.add(pointsList.get(6).y);
                rectFList.add(point7p9);
                List<Float> point10p12 = new ArrayList<>(6);
                point10p12.add(pointsList.get(7).x);
                point10p12.add(pointsList.get(7).y);
                point10p12.add(pointsList.get(8).x);
                point10p12.add(pointsList.get(8).y);
                point10p12.add(pointsList.get(9).x);
                point10p12.add(pointsList.get(9).y);
                rectFList.add(point10p12);
            }
            gridList.add(rectFList);
        }
        stroke.setG(gridList);

        return stroke;
    }

    /**
     * Replaces this user's saved objects for the document with the server's list. The callback
     * reports true when the import completes or the server has no objects, and false when an
     * exception was caught.
     */
    public static void importServerSigns(SignDbHelper dbHelper,
                                         JSONObject jsonObject,
                                         String docId,
                                         final WSCallBack callBack) {
        // Parallel lists filled by buildLocalImage: the file at downloadPath index i comes from
        // downloadUrl index i.
        List<String> downloadPath = new ArrayList<>(16);
        List<String> downloadUrl = new ArrayList<>(16);
        final List<SignInfo> signInfos = new ArrayList<>(16);
        String data = jsonObject.getString("signData");
        String signPic = jsonObject.getString("signEleMap");

        Type jsonType = new TypeToken<Map<String, String>>() {
        }.getType();
        Gson gson = new Gson();
        // signEleMap maps resource keys to payload strings, and buildLocalMarkPen looks up
        // mark-pen JSON in it through getmR.
        Map<String, String> map = gson.fromJson(signPic, jsonType);
        try {
            List<SignObjToLocalDto> objToLocals = JSON.parseArray(data, SignObjToLocalDto.class);
            // An empty server list clears the local objects and reports success with no sign infos.
            if (objToLocals == null || objToLocals.size() == 0) {
                SignObjectDao.deleteSavedObjects(dbHelper, docId, AppConfig.signUser.getUserId());
                Log.w("SDKO", "服务端文件无签字信息");
                callBack.result(true, new WSResult(0, null, signInfos));
                return;
            }
            List<SignObjectRecord> objectDtos = new ArrayList<>(16);
            // Every server object adds a SignInfo, including those whose local record fails to
            // build or whose type has no case. So the reported list can be longer than what is
            // saved.
            for (SignObjToLocalDto signObjDto : objToLocals) {
                signInfos.add(localDtoToSignInfo(signObjDto));
                // Types 0 and 3 fall through to the image case along with 1, and buildLocalImage
                // picks the URL field by type. Types without a case are ignored after their
                // SignInfo is added.
                switch (signObjDto.getType()) {
                    case 0:
                        //签名图片
                    case 3:
                        //手写笔迹
                        //普通图片
                    case 1:
                        Log.e("SDKO", "本地图片转换数据开始：" + System.currentTimeMillis());
                        objectDtos.add(buildLocalImage(signObjDto, docId, downloadPath, downloadUrl));
                        Log.e("SDKO", "本地图片转换数据结束：" + System.currentTimeMillis());
                        break;
                    case 2:
                        //文本
                        Log.e("SDKO", "本地文本转换数据开始：" + System.currentTimeMillis());
                        SignObjectRecord dto = buildLocalText(signObjDto, docId);
                        if (dto != null) {
                            objectDtos.add(dto);
                            Log.e("SDKO", "本地文本转换数据结束：" + System.currentTimeMillis());
                        }


                        break;
                    case 6:
                        Log.e("SDKO", "本地图形转换数据开始：" + System.currentTimeMillis());
                        SignObjectRecord shape = buildLocalShape(signObjDto, docId);
                        if (shape != null) {
                            objectDtos.add(shape);
                            Log.e("SDKO", "本地文本转换数据结束：" + System.currentTimeMillis());
                        }

                        break;
                    case 7:
                        //马克笔
                        Log.e("SDKO", "本地马克笔转换数据开始：" + System.currentTimeMillis());
                        SignObjectRecord markPen = buildLocalMarkPen(signObjDto, map, docId);
                        if (markPen != null) {
                            objectDtos.add(markPen);
                        }

                        Log.e("SDKO", "本地马克笔转换数据结束：" + System.currentTimeMillis());


                        break;
                }
            }

            // Local objects are replaced only when at least one record was built. If every build
            // failed, the old records stay and the callback still reports true.
            if (objectDtos.size() > 0) {
                SignObjectDao.deleteSavedObjects(dbHelper, docId, AppConfig.signUser.getUserId());
                SignObjectDao.saveServerObjects(dbHelper, objectDtos);

                if (!downloadUrl.isEmpty()) {
                    // Records are already saved when the download starts. The callback runs once
                    // downloadAll reports, with the download's success flag and the sign infos
                    // placed in its result.
                    SignFileDownloader.downloadAll(downloadUrl,downloadPath,null,new WSProgressCallBack() {
                        @Override
                        public void result(boolean b, WSResult result) {
                            result.setData(signInfos);
                            callBack.result(b, result);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });

                } else {
                    callBack.result(true, new WSResult(0, null, signInfos));
                }
            } else {
                callBack.result(true, new WSResult(0, null, signInfos));
            }
        } catch (Exception e) {
            // An exception leaves the saved objects for this user as they were.
            e.printStackTrace();
            callBack.result(false, new WSResult(0, null, signInfos));
        }
    }

    /**
     * Builds an objType 1 record from a server image object. The image is expected at
     * signFileRoot/docId/objId.png. When that file is absent, the path and a URL are queued for
     * download: getdV for type 0, getwV for type 3, getiR otherwise. Type 0 is also marked as
     * imageType 4.
     */
    private static SignObjectRecord buildLocalImage(SignObjToLocalDto signObjDto, String docId,
                                                    List<String> downloadPath, List<String> downloadUrl) {
        String fileDir = AppConfig.signFileRoot + docId + "/";
        SignObjectRecord signObjectDto = new SignObjectRecord();
        signObjectDto.setServerSaved(1);
        signObjectDto.setAddTime(AppConfig.DATE_FORMAT.format(new Date(signObjDto.getDate())));
        signObjectDto.setObjType(1);
        signObjectDto.setSignerId(signObjDto.getsI());
        signObjectDto.setSignerName(signObjDto.getsN());
        signObjectDto.setSignDesc(signObjDto.getsD());
        signObjectDto.setSequenceId(docId);
        signObjectDto.setOperSignerId(AppConfig.signUser.getUserId());
        signObjectDto.setPageNum(signObjDto.getPage());
        signObjectDto.setObjId(signObjDto.getId());
        Image2Json image2Json = new Image2Json();
        image2Json.setImgLocalPath(fileDir + signObjectDto.getObjId() + ".png");
        File file = new File(image2Json.getImgLocalPath());
        if (!file.exists()) {
            downloadPath.add(image2Json.getImgLocalPath());
            if (signObjDto.getType() == 0) {
                image2Json.setImgUrl(signObjDto.getdV());
                downloadUrl.add(signObjDto.getdV());
            } else if (signObjDto.getType() == 3) {
                image2Json.setImgUrl(signObjDto.getwV());
                downloadUrl.add(signObjDto.getwV());
            } else {
                image2Json.setImgUrl(signObjDto.getiR());
                downloadUrl.add(signObjDto.getiR());
            }
        }
        // P is "x,y,width,height", and the center is the corner plus half the size, without any
        // page-height flip. Example: "250,280,100,40" gives center (300,300). The size is
        // truncated to int when stored below.
        String[] pos = signObjDto.getP().split(",");
        float bitmapW = Float.parseFloat(pos[2]);
        float bitmapH = Float.parseFloat(pos[3]);
        Log.e("SDKO", "服务端获取的x:" + pos[0] + " Y:" + pos[1]);
        float centerX = Float.parseFloat(pos[0]) + bitmapW / 2;
        float centerY =Float.parseFloat(pos[1]) + bitmapH / 2;
        Log.e("SDKO", "服务端获取的centerX:" + centerX + " centerY:" + centerY + "bitmapWidth:" + bitmapW + " bitmapHeight:" + bitmapH);
        // The entry is flagged with setChangeY(true), while the y value stays as the server sent
        // it.
        image2Json.setChangeY(true);
        if (signObjDto.getType() == 0) {
            image2Json.setImageType(4);
        }
        image2Json.setSignDataPath(null);
        image2Json.setBitmapWidth((int) bitmapW);
        image2Json.setBitmapHeight((int) bitmapH);
        image2Json.setDegree(signObjDto.getRotate());
        image2Json.setCenterX(centerX);
        image2Json.setCenterY(centerY);
        List<Image2Json> imageDtos = new ArrayList<>(1);
        imageDtos.add(image2Json);
        signObjectDto.setLocalContent(JSON.toJSONString(imageDtos));
        return signObjectDto;
    }

    /**
     * Builds an objType 6 record. The server rectangle becomes five points: center first, then
     * top-left, top-right, bottom-left and bottom-right, the layout convertShapes reads at indexes
     * 1 and 4. Example: P "100,600,200,60" gives center (200,630) and corners from (100,600) to
     * (300,660). Any exception returns null, which importServerSigns skips.
     */
    private static SignObjectRecord buildLocalShape(SignObjToLocalDto signObjDto, String docId) {
        try {
            SignObjectRecord signObjectDto = new SignObjectRecord();
            signObjectDto.setServerSaved(1);
            signObjectDto.setAddTime(AppConfig.DATE_FORMAT.format(new Date(signObjDto.getDate())));
            signObjectDto.setObjType(6);
            signObjectDto.setSignerId(signObjDto.getsI());
            signObjectDto.setSignerName(signObjDto.getsN());
            signObjectDto.setSignDesc(signObjDto.getsD());
            signObjectDto.setSequenceId(docId);
            signObjectDto.setOperSignerId(AppConfig.signUser.getUserId());
            signObjectDto.setPageNum(signObjDto.getPage());
            signObjectDto.setObjId(signObjDto.getId());

            String[] pos = signObjDto.getP().split(",");
            float startX = Float.parseFloat(pos[0]);
            float startY = Float.parseFloat(pos[1]);
            float width = Float.parseFloat(pos[2]);
            float height = Float.parseFloat(pos[3]);

            Shape2Server shape2Server = JSONObject.parseObject(signObjDto.getgR(), Shape2Server.class);
            Shape2Json shape2Local = new Shape2Json();
            shape2Local.setShapeType(shape2Server.getType());
            shape2Local.setShapeLineWidth(shape2Server.getLineWidth());
            shape2Local.setShapeColor(DisplayUtils.parseColor(shape2Server.getLineColor()));
            List<PointF> points = new ArrayList<>(5);
            PointF pointF0 = new PointF(startX + width / 2, startY + height / 2);
            PointF pointF1 = new PointF(startX, startY);
            PointF pointF2 = new PointF(startX + width, startY);
            PointF pointF3 = new PointF(startX, startY + height);
            PointF pointF4 = new PointF(startX + width, startY + height);
            points.add(pointF0);
            points.add(pointF1);
            points.add(pointF2);
            points.add(pointF3);
            points.add(pointF4);
            shape2Local.setPointList(points);
            shape2Local.setChangeY(true);
            List<Shape2Json> shape2JsonList = new ArrayList<>(1);
            shape2JsonList.add(shape2Local);
            signObjectDto.setLocalContent(JSON.toJSONString(shape2JsonList));
            return signObjectDto;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds an objType 2 record. The raw tR JSON is kept as the record's content and is also
     * expanded into a Text2Json for localContent. Points come from pointArr as [x, y] pairs, and
     * text size, text array and rect array are copied over. Width and height are truncated from P.
     * Any exception returns null.
     */
    private static SignObjectRecord buildLocalText(SignObjToLocalDto signObjDto, String docId) {
        try {
            SignObjectRecord signObjectDto = new SignObjectRecord();
            signObjectDto.setServerSaved(1);
            signObjectDto.setAddTime(AppConfig.DATE_FORMAT.format(new Date(signObjDto.getDate())));
            signObjectDto.setObjType(2);
            signObjectDto.setSignerId(signObjDto.getsI());
            signObjectDto.setSignerName(signObjDto.getsN());
            signObjectDto.setSignDesc(signObjDto.getsD());
            signObjectDto.setSequenceId(docId);
            signObjectDto.setContent(signObjDto.gettR());
            signObjectDto.setOperSignerId(AppConfig.signUser.getUserId());
            signObjectDto.setPageNum(signObjDto.getPage());
            signObjectDto.setObjId(signObjDto.getId());

            String[] pos = signObjDto.getP().split(",");
            float bitmapW = Float.parseFloat(pos[2]);
            float bitmapH = Float.parseFloat(pos[3]);
            Text2Server text2Server = JSONObject.parseObject(signObjDto.gettR(), Text2Server.class);
            Text2Json text2Local = new Text2Json();

            text2Local.setChangeY(true);
            text2Local.setTextString(text2Server.getTextString());
            text2Local.setTextColor(DisplayUtils.parseColor(text2Server.getColor()));
            text2Local.setDegree(text2Server.getDegree());
            text2Local.setAlignment(text2Server.getAlignment());
            text2Local.setTextWidth((int) bitmapW);
            text2Local.setTextHeight((int) bitmapH);
            List<PointF> points = new ArrayList<>(5);
            List<List<Float>> pointArr = text2Server.getPointArr();
            for (int i = 0; i < pointArr.size(); i++) {
                PointF pointF = new PointF(pointArr.get(i).get(0), pointArr.get(i).get(1));
                points.add(pointF);
            }
            text2Local.setTextSize(text2Server.getFontSize());
            text2Local.setPointList(points);
            text2Local.setTextArray(text2Server.getTextArr());
            text2Local.setRectArray(text2Server.getRectArr());

            List<Text2Json> text2JsonList = new ArrayList<>(1);
            text2JsonList.add(text2Local);
            signObjectDto.setLocalContent(JSON.toJSONString(text2JsonList));
            return signObjectDto;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds an objType 7 record. The mark-pen JSON is not inline: it is fetched from the
     * signEleMap by the key in getmR, and each stroke's color, alpha and thickness are copied
     * back. Any exception logs and returns null, so the object is left out of the saved set.
     */
    private static SignObjectRecord buildLocalMarkPen(SignObjToLocalDto signObjDto,
                                                      Map<String, String> map, String docId) {
        try {
            SignObjectRecord signObjectDto = new SignObjectRecord();
            signObjectDto.setServerSaved(1);
            signObjectDto.setAddTime(AppConfig.DATE_FORMAT.format(new Date(signObjDto.getDate())));
            signObjectDto.setObjType(7);
            signObjectDto.setSignerId(signObjDto.getsI());
            signObjectDto.setSignerName(signObjDto.getsN());
            signObjectDto.setSignDesc(signObjDto.getsD());
            signObjectDto.setSequenceId(docId);
            signObjectDto.setOperSignerId(AppConfig.signUser.getUserId());
            signObjectDto.setPageNum(signObjDto.getPage());
            signObjectDto.setObjId(signObjDto.getId());

            String imgString = map.get(signObjDto.getmR());
            List<SignMarkPenToServer> markPenToServers = JSONArray.parseArray(imgString, SignMarkPenToServer.class);
            List<MarkPen2Json> markPen2JsonList = new ArrayList<>();
            for (SignMarkPenToServer server : markPenToServers) {
                MarkPen2Json mark = new MarkPen2Json();
                mark.setDocPenThickness(server.getT());
                mark.setPenAlpha(server.getA());
                mark.setPenColor(DisplayUtils.parseColor(server.getC()));
                List<List<Float>> points = server.getP();
                List<PointF> docPoints = new ArrayList<>();
                // Reads every entry, and only its first two values. The midpoint pair that
                // markPenToServer writes is never read back.
                for (int i = 0; i < points.size(); i++) {
                    docPoints.add(new PointF(points.get(i).get(0), points.get(i).get(1)));
                }
                mark.setDocPoints(docPoints);
                markPen2JsonList.add(mark);
            }

            signObjectDto.setLocalContent(JSON.toJSONString(markPen2JsonList));
            return signObjectDto;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sdko", "serverMarkPenToLocal: " + e.getMessage());
            return null;
        }
    }


    /**
     * The date is epoch milliseconds formatted with AppConfig.DATE_FORMAT. The position is read
     * from P as x, y, width, height only when P is non-empty, and P then needs at least four
     * comma-separated numbers or parsing throws.
     */
    public static com.nj.wellsign.sdk.core.pub.SignInfo localDtoToSignInfo(SignObjToLocalDto signObjTo) {
        com.nj.wellsign.sdk.core.pub.SignInfo signInfo = new com.nj.wellsign.sdk.core.pub.SignInfo();
        signInfo.setPageNum(signObjTo.getPage());
        signInfo.setSignDate(AppConfig.DATE_FORMAT.format(new Date(signObjTo.getDate())));
        signInfo.setSignerID(signObjTo.getsI());
        signInfo.setSignerName(signObjTo.getsN());
        signInfo.setType(signObjTo.getType());
        signInfo.setObjId(signObjTo.getId());
        String signRect = signObjTo.getP();
        if (!TextUtils.isEmpty(signRect)) {
            String[] rectStr = signRect.split(",");
            signInfo.setSignPosition(new RectX(Float.parseFloat(rectStr[0]), Float.parseFloat(rectStr[1]),
                    Float.parseFloat(rectStr[2]), Float.parseFloat(rectStr[3])));
        }

        return signInfo;
    }

    /**
     * Same mapping as localDtoToSignInfo for an upload object. It also copies the description, and
     * it does not set objId.
     */
    public static com.nj.wellsign.sdk.core.pub.SignInfo serverObjToSignInfo(SignObjToServer signObj) {
        com.nj.wellsign.sdk.core.pub.SignInfo signInfo = new com.nj.wellsign.sdk.core.pub.SignInfo();
        signInfo.setPageNum(signObj.getPage());
        signInfo.setSignDate(AppConfig.DATE_FORMAT.format(new Date(signObj.getDate())));
        signInfo.setSignerID(signObj.getsI());
        signInfo.setSignerName(signObj.getsN());
        signInfo.setDesc(signObj.getsD());
        signInfo.setType(signObj.getType());

        String signRect = signObj.getP();
        if (!TextUtils.isEmpty(signRect)) {
            String[] rectStr = signRect.split(",");
            signInfo.setSignPosition(new RectX(Float.parseFloat(rectStr[0]), Float.parseFloat(rectStr[1]),
                    Float.parseFloat(rectStr[2]), Float.parseFloat(rectStr[3])));
        }
        return signInfo;
    }

    /**
     * Replaces the global map rather than clearing it, with every id starting as false.
     * LinkedHashMap keeps the ids' order, and a duplicate id keeps one entry.
     */
    public static void initCheckMap(List<String> ids) {
        AppConfig.checkMap = new LinkedHashMap<>();
        for (String id : ids) {
            AppConfig.checkMap.put(id, false);
        }
    }

    /**
     * Pairs ids and md5s by index. A null or empty md5 list returns early and leaves any earlier
     * metaMap in place. An md5 list shorter than ids throws, and extra md5s are ignored.
     */
    public static void initMetaMap(List<String> ids, List<String> md5s) {
        if (md5s == null || md5s.size() <= 0) {
            return;
        }
        AppConfig.metaMap = new HashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            AppConfig.metaMap.put(ids.get(i), md5s.get(i));
        }
    }

    /**
     * Writes one PNG per text entry into docFolder under a random name and returns it with its
     * page rectangle. The rectangle is centered on the first point, without a y flip, and widened
     * to the bounding box of its rotation by the text's degree. A stored base64 bitmap is used
     * when present; otherwise renderText draws the text.
     */
    public static List<ElectricSignData> exportTextSigns(SignObjectRecord signObjectDto, Page page, String docFolder) {
        List<ElectricSignData> textSigns = new ArrayList<>(16);
        List<Text2Json> textDtos = JSONArray.parseArray(signObjectDto.getLocalContent(), Text2Json.class);
        for (Text2Json dto : textDtos) {
            PointF pf = dto.getPointList().get(0);
            float left = pf.x - dto.getTextWidth() / 2;
            float top = pf.y - dto.getTextHeight() / 2;
            RectF rectF = new RectF(left, top, left + dto.getTextWidth(), top + dto.getTextHeight());
            rotateRect(rectF, pf.x, pf.y, dto.getDegree());

            Bitmap textBitmap = TextUtils.isEmpty(dto.getTextBitmapString()) ? renderText(dto) : DisplayUtils.base64ToBitmap(dto.getTextBitmapString());
            String resourceId = DisplayUtils.randomString(10);
            String textFile = docFolder + resourceId + ".png";
            BitmapUtils.savePngBytes(textBitmap, textFile, null);
            Rect signRect = new Rect(rectF.left, rectF.top, rectF.right, rectF.bottom);
            textSigns.add(new ElectricSignData(signRect, textFile));
        }

        return textSigns;
    }

    /**
     * Renders every stroke of the record into one page-sized transparent bitmap, then crops it to
     * the strokes' bounds and saves a single PNG. The bounds come from Bezier points with y
     * flipped and are padded by 5 on each side. Example: bounds (100,200)-(300,260) become
     * (95,195)-(305,265), a 210x70 crop. The returned rectangle is the padded one, before clamping
     * to the bitmap.
     */
    public static List<ElectricSignData> exportQuillSigns(SignObjectRecord signObjectDto, Page page, String docFolder) {
        List<ElectricSignData> markPenSigns = new ArrayList<>(1);
        List<String> quillStrList = JSONArray.parseArray(signObjectDto.getLocalContent(), String.class);
        Bitmap strokeBitmap;

        float pageHeight = page.getPdfHeight();
        int bitmapWidth = Math.round(page.getPdfWidth());
        int bitmapHeight = Math.round(pageHeight);
        strokeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        FountainPenStroke stroke;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        Gson gson = new Gson();
        for (String strokeStr : quillStrList) {
            stroke = FountainPenStroke.fromJson(strokeStr, gson);
            if (stroke == null) continue;
            stroke.selected = false;
            stroke.setPage(page);
            // A new Canvas on the same bitmap for each stroke, so the drawing accumulates across
            // strokes.
            Canvas canvas = new Canvas(strokeBitmap);
            canvas.drawColor(0x00000000, PorterDuff.Mode.DST_OVER);
            stroke.drawBeziers(canvas, pageHeight);
            for (List<PointF> pointFS : stroke.getBezierSegments()) {
                for (PointF pointF : pointFS) {
                    if (pointF.x < minX) minX = pointF.x;
                    if (pageHeight - pointF.y < minY) minY = pageHeight - pointF.y;
                    if (pointF.x > maxX) maxX = pointF.x;
                    if (pageHeight - pointF.y > maxY) maxY = pageHeight - pointF.y;
                }
            }
        }
        String resourceId = DisplayUtils.randomString(10);
        String strokeFile = docFolder + resourceId + ".png";
        RectF pageRect = new RectF(minX, minY, maxX, maxY);
        pageRect.left = pageRect.left - 5;
        pageRect.top = pageRect.top - 5;
        pageRect.right = pageRect.right + 5;
        pageRect.bottom = pageRect.bottom + 5;
        //裁剪
        android.graphics.Rect crop = new android.graphics.Rect();
        pageRect.round(crop);
        // The crop is clamped to the bitmap. If it lies wholly outside, nothing is written and the
        // list comes back empty. This also covers the case where no stroke parsed: the bounds keep
        // their sentinel values and don't intersect.
        if (!crop.intersect(0, 0, strokeBitmap.getWidth(), strokeBitmap.getHeight())) {
            return markPenSigns;
        }
        // 裁剪尺寸不超过bitmap尺寸
        int clipWidth = Math.min(crop.width(),strokeBitmap.getWidth());
        int clipHeight = Math.min(crop.height(),strokeBitmap.getHeight());
        //重新生成截取图
        strokeBitmap = Bitmap.createBitmap(strokeBitmap, crop.left, crop.top, clipWidth, clipHeight);
        //保存单签章
        BitmapUtils.savePngBytes(strokeBitmap, strokeFile, null);

        Rect signRect = new Rect(pageRect.left, pageRect.top, pageRect.right, pageRect.bottom);
        markPenSigns.add(new ElectricSignData(signRect, strokeFile));


        return markPenSigns;
    }

    /**
     * When the imageType argument is 1, entries of imageType 1 or 2 are skipped. Any other
     * argument exports every entry. Each entry's rectangle is the image box with y flipped,
     * rotated around its flipped center, and the bitmap is rotated by the same degree before it is
     * saved under a random name.
     */
    public static List<ElectricSignData> exportImageSigns(SignObjectRecord signObjectDto,
                                                          Page page, String docFolder, int imageType) {
        List<ElectricSignData> imageSigns = new ArrayList<>(16);
        List<Image2Json> imageDtos = JSONArray.parseArray(signObjectDto.getLocalContent(), Image2Json.class);
        float pageHeight = page.getPdfHeight();
        float pageWidth = page.getPdfWidth();

        for (Image2Json dto : imageDtos) {
            // 印章
            if (dto.getImageType() == 2 && imageType == 1) {
                continue;
            }
            // 印章
            if (dto.getImageType() == 1 && imageType == 1) {
                continue;
            }
            // Example: center (300,500), size 100x40 and page height 800 give the box
            // (250,280)-(350,320) before rotation.
            float left = dto.getCenterX() - dto.getBitmapWidth() / 2;
            float top = pageHeight - dto.getCenterY() - dto.getBitmapHeight() / 2;
            float cX = dto.getCenterX();
            float cY = pageHeight - dto.getCenterY();
            RectF rectF = new RectF(left, top, left + dto.getBitmapWidth(), top + dto.getBitmapHeight());
            rotateRect(rectF, cX, cY, dto.getDegree());
            String resourceId = DisplayUtils.randomString(10);
            String signFile = docFolder + resourceId + ".png";

            Bitmap bitmap = DisplayUtils.base64ToBitmap(dto.getImgBase64String());
            Bitmap rotateBitmap =   BitmapUtils.rotateBitmapByAngle(dto.getDegree() , bitmap);
            BitmapUtils.savePngBytes(rotateBitmap, signFile, null);
            Rect signRect = new Rect(rectF.left, rectF.top, rectF.right, rectF.bottom);

            imageSigns.add(new ElectricSignData(signRect, signFile));
        }

        return imageSigns;
    }

    /**
     * Single-image form of exportImageSigns: the PNG is written to the given imagePath, and only
     * its rotated page rectangle is returned.
     */
    public static Rect exportImageRect (Image2Json dto,
                                                          Page page, String imagePath) {
        float pageHeight = page.getPdfHeight();
        float pageWidth = page.getPdfWidth();


        // 图片
        float left = dto.getCenterX() - dto.getBitmapWidth() / 2;
        float top = pageHeight - dto.getCenterY() - dto.getBitmapHeight() / 2;
        float cX = dto.getCenterX();
        float cY = pageHeight - dto.getCenterY();
        RectF rectF = new RectF(left, top, left + dto.getBitmapWidth(), top + dto.getBitmapHeight());
        rotateRect(rectF, cX, cY, dto.getDegree());
        Bitmap bitmap = DisplayUtils.base64ToBitmap(dto.getImgBase64String());
        Bitmap rotateBitmap =   BitmapUtils.rotateBitmapByAngle(dto.getDegree() , bitmap);
        BitmapUtils.savePngBytes(rotateBitmap, imagePath, null);
        Rect rect = new Rect(rectF.left, rectF.top, rectF.right, rectF.bottom);


        return rect;
    }

    /**
     * Mutates and returns the same RectF. mapRect stores the axis-aligned bounds of the rotated
     * rectangle, so a 100x20 box turned 90 degrees becomes 20x100 about the same center.
     */
    private static RectF rotateRect(RectF rectF, float centerX, float centerY, float degree) {
        Matrix textRectMatrix = new Matrix();
        textRectMatrix.setRotate(degree, centerX, centerY);
        textRectMatrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Lays the text out with StaticLayout, wrapping at textWidth, on a transparent bitmap one
     * pixel larger than the text box in each direction, then rotates that bitmap by the text's
     * degree. Alignment 0, 1 and 2 map to normal, center and opposite.
     */
    private static Bitmap renderText(Text2Json textDto) {
        TextPaint mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(textDto.getTextColor());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textDto.getTextSize());

        Layout.Alignment alignment = null;
        if (textDto.getAlignment() == 0)
            alignment = Layout.Alignment.ALIGN_NORMAL;
        if (textDto.getAlignment() == 1)
            alignment = Layout.Alignment.ALIGN_CENTER;
        if (textDto.getAlignment() == 2)
            alignment = Layout.Alignment.ALIGN_OPPOSITE;

        StaticLayout sl = new StaticLayout(textDto.getTextString(), mPaint, textDto.getTextWidth(), alignment, 1.0F, 0.0F, false);
        Bitmap bitmap = Bitmap.createBitmap(textDto.getTextWidth() + 1, textDto.getTextHeight() + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT , PorterDuff.Mode.CLEAR);
        canvas.save();
        sl.draw(canvas);
        return BitmapUtils.rotateBitmapByAngle(textDto.getDegree(), bitmap);
    }

    /**
     * Returns AppConfig's open-document state to its idle values. Both indexes go to -2, the
     * caches are cleared in place, and the maps built by initCheckMap and initMetaMap are set to
     * null.
     */
    public static void resetGlobals() {
        //重置全局变量
        AppConfig.currentFileId = "";
        AppConfig.docOpened = false;
        AppConfig.signCache.clear();
        AppConfig.metaMap = null;
        AppConfig.checkMap = null;
        AppConfig.pageCache.clear();
        AppConfig.currentDocument = null;
        AppConfig.selectIndex = -2;
        AppConfig.focusIndex = -2;
        AppConfig.currentSign = null;
        AppConfig.currentCallBack = null;
        AppConfig.currentListener = null;
    }

    /**
     * Returns "DT_PAD" when DisplayUtils reports a large screen and "DT_PHONE" otherwise.
     */
    public static String getDeviceType(Context context) {
        String deviceType = "DT_PHONE";
        if (DisplayUtils.isLargeScreen(context)) {
            deviceType = "DT_PAD";
        }
        return deviceType;
    }

    /**
     * Serializes the parameter map with fastjson and passes that string, with the embedded key
     * string, to RsaUtils.encrypt, returning its result unchanged.
     */
    public static String rsaEncryptJson(Map<String, Object> rawParam) {
        String jsonStr = JSONObject.toJSONString(rawParam);
        String rsaStr = RsaUtils.encrypt(jsonStr,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCN1ymbR0N0Rdn4gD4kxr9VrthCvTlSwHzvCJvvchHOP/DuPuxnKY2btmdnBWo5z/hQPmZ25ptKtFxayLnLvRiDbUeUNBvoJC8iJ1/3gykL4myhlkD2vVmCe+VdsXVEzaP8IoE6vWCwUGkLP7EwdmhcXgPlwMtx8BQyKxuIWb9I5wIDAQAB");
        return rsaStr;
    }

    /**
     * Appends the upload form of one record to signObjToServerList and puts its payloads into
     * signImgDataJsonMap. Image, text, riding-seal and shape records can add several entries.
     * Stroke and mark-pen records add at most one, skipped when their builder returns null. Any
     * other objType adds nothing.
     */
    public static void appendServerObjects(Map<String, String> signImgDataJsonMap,
                                           SignObjectRecord cloudObjRec,
                                           Page page, List<SignObjToServer> signObjToServerList) {
        switch (cloudObjRec.getObjType()) {
            case 1:
                //图片签名信息类型
                List<SignObjToServer> serverObjs = SignDataConverter.convertImages(cloudObjRec, signImgDataJsonMap, page);
                signObjToServerList.addAll(serverObjs);
                break;
            case 2:
                serverObjs = SignDataConverter.convertTexts(cloudObjRec, page);
                signObjToServerList.addAll(serverObjs);
                break;
            case 3:
                SignObjToServer signObjToServer = SignDataConverter.buildStrokeServerObj(signImgDataJsonMap, cloudObjRec, page);
                if (signObjToServer != null) signObjToServerList.add(signObjToServer);
                break;
            case 5:
                serverObjs = SignDataConverter.convertRidingSeal(cloudObjRec, signImgDataJsonMap, page);
                signObjToServerList.addAll(serverObjs);
                break;
            case 6:
                serverObjs = SignDataConverter.convertShapes(cloudObjRec, page);
                signObjToServerList.addAll(serverObjs);
                break;
            case 7:
                signObjToServer = SignDataConverter.buildMarkPenServerObj(signImgDataJsonMap, cloudObjRec, page);
                if (signObjToServer != null) {
                    signObjToServerList.add(signObjToServer);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Groups strokes by pen color into runs of at most 100, then writes each stroke to the page as
     * its own MuPDF path with its color. The grouping only sets the order of output: colors come
     * out in HashMap order and strokes within a color in input order. A run that reaches 100 opens
     * a new empty run, which is skipped if nothing else joins it.
     */
    public static void addQuillPaths(Document document, int pageIndex, LinkedList<FountainPenStroke> quillNotes, Page page) {
        Map<Integer, List<List<FountainPenStroke>>> strokeMap = new HashMap<>();
        for (FountainPenStroke stroke : quillNotes) {
            int color = stroke.penColor;
            List<List<FountainPenStroke>> strokeList = strokeMap.get(color);
            //按颜色分组，单组满100条笔迹后另起一组
            if (strokeList == null) {
                strokeList = new ArrayList<>();
                List<FountainPenStroke> temList = new ArrayList<>();
                temList.add(stroke);
                strokeList.add(temList);
            } else {
                List<FountainPenStroke> lastList = strokeList.get(strokeList.size() - 1);
                lastList.add(stroke);
                if (lastList.size() >= 100) {
                    strokeList.add(new ArrayList<FountainPenStroke>());
                }
            }

            strokeMap.put(color, strokeList);
        }

        for (List<List<FountainPenStroke>> strokeList : strokeMap.values()) {
            for (List<FountainPenStroke> list : strokeList) {
                if (list == null || list.size() <= 0) continue;
                for (FountainPenStroke stroke : list) {
                    document.addPath(stroke.toMupdfPath(page), pageIndex, stroke.penColor, 1);
                }
            }
        }
    }

    /**
     * Returns the parsed image entries as they are. pageHeight has no effect on the result.
     */
    public static List<Image2Json> parseImageJsons(SignObjectRecord signObjectDto, float pageHeight) {
        List<Image2Json> imageJsons = JSONArray.parseArray(signObjectDto.getLocalContent(), Image2Json.class);
        return imageJsons;
    }

    /**
     * Places the base64 image on the page centered at the stored center with y flipped. Example:
     * center (300,500), size 100x40 and page height 800 give the rectangle (250,280)-(350,320).
     * The image degree is passed through as its rotation.
     */
    public static void addImageToPage(Document document, int pageIndex, Image2Json imgDto, float pageHeight) {
        Bitmap jbaty = DisplayUtils.base64ToBitmap(imgDto.getImgBase64String());
        int  wBitmap = imgDto.getBitmapWidth(); //图片的宽度
        int  hBitmap = imgDto.getBitmapHeight(); //图片的高度
        Log.e("SDKO","size" +wBitmap +":" + hBitmap);
        Log.e("SDKO","center" +imgDto.getCenterX() +":" +imgDto.getCenterY());
        AndroidImage nImage = new AndroidImage(jbaty, null);
        document.addImageRaw(new com.artifex.mupdf.fitz.Rect(imgDto.getCenterX()-wBitmap/2, pageHeight -imgDto.getCenterY()-hBitmap/2, imgDto.getCenterX()+wBitmap/2, pageHeight -imgDto.getCenterY()+hBitmap/2), pageIndex, 1, imgDto.getDegree(), nImage, 1);
    }


    /**
     * Turns each stroke's G groups into CurveLines. The color comes from the first six hex
     * characters left after removing "0x" and "#", read as red, green and blue pairs. Each group
     * needs five lists: the first gives the start point, the next three give six values each, and
     * the fifth gives four values passed last. Thickness and the final parameter are fixed at 1.
     */
    public static void addStrokesToPage(Document document, int pageIndex, Image2Json imgDto){
        LinkedList<CurveLine> allPath=new LinkedList<CurveLine>();
        int r;
        int g;
        int b;
        CurveLine cuLine;
        for (SignStrokeToServer stroke : imgDto.getSignStrokeBezierList()) {
            String strokeC = stroke.getC().replaceAll("0x","").replaceAll("#","");
            String R = strokeC.substring(0,2);
            String G = strokeC.substring(2,4);
            String B = strokeC.substring(4,6);
            r = Integer.parseInt(R, 16);
            g = Integer.parseInt(G, 16);
            b = Integer.parseInt(B, 16);
            int color=Color.rgb(r,g,b);
            for (List<List<Float>> list : stroke.getG()) {
               List<Float> p1 =list.get(0);
                List<Float> p2 =list.get(1);
                List<Float> p3 =list.get(2);
                List<Float> p4 =list.get(3);
                List<Float> bornRect =list.get(4);
                cuLine= new CurveLine(p1.get(0), p1.get(1), p2.get(0), p2.get(1), p2.get(2), p2.get(3), p2.get(4), p2.get(5)
                                        , p3.get(0), p3.get(1), p3.get(2), p3.get(3), p3.get(4), p3.get(5)
                                        , p4.get(0), p4.get(1), p4.get(2), p4.get(3), p4.get(4), p4.get(5)
                                        , bornRect.get(0), bornRect.get(1), bornRect.get(2), bornRect.get(3)
                                        , 1f, color, 1f);
                allPath.add(cuLine);
            }
        }
        drawPaths(document,pageIndex,allPath);
    }

    /**
     * Merges consecutive curves that share thickness and color into one Path and flushes it to the
     * document whenever either changes, plus once after the loop. The MuPDF page is loaded only so
     * appendToPath can use it, and it is destroyed once all paths are written.
     */
    private static void drawPaths(Document document,int pageNumber,LinkedList<CurveLine> allPath){
        com.artifex.mupdf.fitz.Page page = document.loadPage(pageNumber);
        int nowThick = -1;
        int nowColor = 0;
        if (allPath.size() > 0) {
            Path docPath = new Path();
            for (int i = 0; i < allPath.size(); i++) {
                CurveLine cuLine = allPath.get(i);

                // The first curve sets the current style, so the change check below can't flush an
                // empty path at the start.
                if (i == 0) {
                    nowThick = (int) cuLine.getThickness();
                    nowColor = cuLine.getColor();
                }
                if (cuLine.getThickness() != nowThick || cuLine.getColor() != nowColor) {
                    //粗细或颜色变化时写入当前Path并重新创建
                    if(0!=i){
                        document.addPath(docPath, pageNumber, nowColor, 1);
                        docPath = new Path();
                    }
                    nowThick = (int) cuLine.getThickness();
                    nowColor = cuLine.getColor();
                }
                cuLine.appendToPath(page, docPath, new Matrix());
            }
            document.addPath(docPath, pageNumber, nowColor, 1);
        }
        page.destroy();
    }

    public static List<Text2Json> readTextJsons(SignObjectRecord signObjectDto) {
        List<Text2Json> textJsons = JSONArray.parseArray(signObjectDto.getLocalContent(), Text2Json.class);
        return textJsons;
    }

    /**
     * Writes the text lines as parallel arrays: line i is placed at rect point i, so rectArray
     * must have at least as many entries as textArray. The first point of pointList is passed as
     * the anchor. The text size is only copied inside the loop, so an empty text array passes size
     * 0.
     */
    public static void addTextToPage (Document document, int pageIndex, Text2Json textDto) {
        String[] text = new String[textDto.getTextArray().size()];
        Point[] rect = new Point[textDto.getTextArray().size()];
        Point pointF  = new Point(textDto.getPointList().get(0).x,
                textDto.getPointList().get(0).y);
        float textSize = 0;
        for(int i = 0 ; i < textDto.getTextArray().size(); i++){
            text[i] = textDto.getTextArray().get(i);
            textSize = textDto.getTextSize();
            rect[i] = new Point(textDto.getRectArray().get(i).get(0),
                    textDto.getRectArray().get(i).get(1));
        }
        document.addText( rect,pageIndex, text,textDto.getTextArray().size(), pointF , textDto.getTextColor(), textSize,null, 1, textDto.getDegree(),1);
    }



    /**
     * Fetches every signature entry once, then buckets them by page by comparing each entry's
     * "num" with the page index, starting at 0. Entries without "num" become -1 and are dropped,
     * as are numbers outside the page range. A non-numeric "num" throws NumberFormatException. A
     * null key is replaced by an empty string before the call.
     */
    public static List<SignInfo> readSignatureInfo(Document doc, String objId, String signatureKey){
        ArrayList<SignInfo> signInfos = new ArrayList<>();
        int pageCount = doc.countPages();
        if (signatureKey == null){
            signatureKey = "";
        }
        List<Map<String, String>> rawSignInfos = doc.getSignatureInfo(signatureKey);
        for (int i = 0; i < pageCount; i++) {
            //筛选出对应页的签章信息
            List<Map<String, String>> pageSignInfos = new ArrayList<>(16);

            for (int j = 0; j < rawSignInfos.size(); j++) {
                Map<String, String> rawMap = rawSignInfos.get(j);
                String pageStr= rawMap.get("num");
                int page = pageStr == null ? -1 : Integer.parseInt(pageStr);
                if (i == page) {
                    pageSignInfos.add(rawMap);
                }
            }
            //将该页签批信息放进集合
            if (pageSignInfos.size() > 0) {
                appendSignatureInfos(pageSignInfos, signInfos,i,objId);
            }
        }

        return signInfos;
    }

    /**
     * Builds one SignInfo per raw entry and appends it to the given list, which is also returned.
     * "rect" must be present, as space-separated left, top, right and bottom. Example: "10 20 110
     * 60" becomes RectX(10,20,100,40). The reason is set to a fixed text. "change" of "1" sets
     * changed to true, any other value to false, and an absent one leaves it unset.
     */
    private static List<SignInfo> appendSignatureInfos(List<Map<String, String>> rawSignInfos, List<SignInfo> signInfos, int androidPageNum, String objId) {
        for (Map<String, String> data : rawSignInfos) {
            SignInfo signInfo = new SignInfo();
            // 自定义签字时间
            String timeStr = data.get("time");
            if (TextUtils.isEmpty(timeStr)) {
                Log.e("SDKO","convertSignInfo: 解析签字时间失败，时间为空");
            } else signInfo.setSignDate(timeStr);
            signInfo.setFileId(objId);
            String rect = data.get("rect");
            RectF rectF = new RectF();
            String[] rectArray = rect.split(" ");
            rectF.left = Float.parseFloat(rectArray[0]);
            rectF.top = Float.parseFloat(rectArray[1]);
            rectF.right = Float.parseFloat(rectArray[2]);
            rectF.bottom = Float.parseFloat(rectArray[3]);
            signInfo.setSignPosition(new RectX(rectF.left, rectF.top, rectF.width(), rectF.height()));
            signInfo.setSignerName(data.get("name"));
            signInfo.setReal(true);
            signInfo.setPageNum(androidPageNum);
            String reason = data.get("reason");
            signInfo.setReason("实名签署");
            //change字段存储是否标记
            String change = data.get("change");
            if (change != null) {
                if (change.equals("1")) {
                    signInfo.setChanged(true);
                } else {
                    signInfo.setChanged(false);
                }
            }
            signInfo.setSolidObject(true);
            signInfos.add(signInfo);
        }

        return signInfos;
    }


    /**
     * The named metadata entry holds a base64 JSON list of ids, and each id names another metadata
     * entry holding a base64 JSON SignInfo. Ids without an entry are skipped. Every SignInfo read
     * is marked as a solid object, and an absent or empty index entry returns an empty list.
     */
    public static List<SignInfo> readMetadataSigns(Document doc) {
        List<SignInfo> signInfos = new ArrayList<>(16);
        Map<String, String> metadata = doc.getMetadata();
        String signInfosMap = metadata.get("hqmetadatav1.0.0");
        if (!StringUtils.isEmpty(signInfosMap)) {
            byte[] decodeBytes = Base64.decode(signInfosMap.getBytes(), Base64.DEFAULT);
            signInfosMap = new String(decodeBytes);
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> siInfoIds = gson.fromJson(signInfosMap, type);
            if (siInfoIds != null && siInfoIds.size() > 0) {
                for (String siInfoId : siInfoIds) {
                    String signInfoStr = metadata.get(siInfoId);
                    if (signInfoStr == null) continue;
                    byte[] signInfoBytes = Base64.decode(signInfoStr.getBytes(), Base64.DEFAULT);
                    signInfoStr = new String(signInfoBytes);
                    SignInfo signInfo = gson.fromJson(signInfoStr, SignInfo.class);
                    signInfo.setSolidObject(true);
                    signInfos.add(signInfo);
                }

            }
        }
        return signInfos;
    }

    /**
     * Metadata entries come first, then signature entries. objectId goes to readSignatureInfo as
     * the signature key and objId is null, so the signature entries carry a null file id.
     */
    public static List<SignInfo> readAllSigns(Document doc,  String objectId) {
        List<SignInfo> signInfos = new ArrayList<>(16);
        List<SignInfo> electricSigns = readMetadataSigns(doc);
        signInfos.addAll(electricSigns);

        //读取电子签章
        List<SignInfo> realSigns = SignDataConverter.readSignatureInfo(doc, null, objectId);
        signInfos.addAll(realSigns);

        return signInfos;
    }


    /**
     * Deletes the folder of each expired file, named by its sequence id under signFileRoot, and
     * only then deletes the expired cache rows from the database.
     */
    public static void clearSignFiles(SignDbHelper dbHelper) {
        List<SignFileInfo> expiredFileList = SignObjectDao.queryExpiredFileInfos(dbHelper);

        for (SignFileInfo fileInfo : expiredFileList) {
            String fileId = fileInfo.getSequenceId();
            String fileDir = AppConfig.signFileRoot + fileId + "/";
            FileUtil2.deleteDir(fileDir );
        }
        SignObjectDao.deleteExpiredCacheObjects(dbHelper);
    }

}
