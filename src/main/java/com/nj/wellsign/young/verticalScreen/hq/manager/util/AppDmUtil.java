/*
 * Provides stateless helpers for document-model work. They convert PDF-style date strings,
 * translate between Android and DM_RectF geometry types, scale opacity and colour components among
 * the 0–1, 0–100 and 0–255 ranges, and do point and line geometry for hit testing. Every opacity
 * converter maps input below zero, or at or above the top of its range, to fully opaque.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.util;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Time;

import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_PageView;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_RectF;

import java.util.UUID;

public class AppDmUtil {
	/**
	 * Reads the 14 digits after the two-character prefix, so "D:YYYYMMDDHHmmSS" becomes
	 * "YYYY-MM-DD HH:mm:SS". The prefix is skipped whatever it holds, characters after index 15
	 * are dropped, and input shorter than 16 characters yields an empty string.
	 */
	public static String formatDocumentDate(String strDate){
		int i=0;
		String strFDate = new String();
		if(strDate.length() < 16){
			return strFDate;
		}
		i=2;//忽略D:
		strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+="-";
		strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+="-";
		strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+=" ";
		strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+=":";
		strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);strFDate+=":";
		strFDate+=strDate.charAt(i++);strFDate+=strDate.charAt(i++);
		
		return strFDate;
	}
	
	public static String currentDateToDocumentDate(){
		Time time = new Time();
		time.setToNow();
		
		int iYear = time.year;
		int iMonth = time.month + 1;
		int iDay = time.monthDay;
		int iHour = time.hour;
		int iMinute = time.minute;
		int iSecond = time.second;
		
		// D:fmt: [19980000000000Z00'00']
		
		StringBuffer dateStr = new StringBuffer();
		// Template positions are 2–5 year, 6–7 month, 8–9 day, 10–11 hour, 12–13 minute, 14–15
		// second, 16 sign, 17–18 offset hours and 20–21 offset minutes. A one-digit value replaces
		// only the second slot so the template's leading 0 stays: month 3 replaces index 7 only
		// and reads 03.
		dateStr.append("D:10000000000000Z00'00'");
		dateStr.replace(2, 6, iYear+"");
		dateStr.replace(iMonth>9?6:7, 8, iMonth+"");
		dateStr.replace(iDay>9?8:9, 10, iDay+"");
		dateStr.replace(iHour>9?10:11, 12, iHour+"");
		dateStr.replace(iMinute>9?12:13, 14, iMinute+"");
		dateStr.replace(iSecond>9?14:15, 16, iSecond+"");
		
        // gmtoff is in seconds and includes daylight saving for the captured time.
        int iZoneOffset = (int) (time.gmtoff * 1000);
        // A zero offset keeps the template's Z00'00' suffix.
        if (0 == iZoneOffset) {
        	return dateStr.toString();
        }
        
        int iHours = 0;
        int iMinutes = 0;
        if (iZoneOffset > 0){
        	dateStr.replace(16, 17, "+");
        } else if (iZoneOffset < 0){
        	dateStr.replace(16, 17, "-");
        }
        
        // offset is in milliseconds; the sign has been written above
        int iAbsOffset = Math.abs(iZoneOffset);
        
        // Example: an offset of -19800 s becomes -19800000 ms and writes '-'. That gives 5 hours
        // in slot 18, then a remainder of 1800000 ms / 60000 = 30 minutes, so the string ends in
        // -05'30'.
        iHours = iAbsOffset / (60 * 60 * 1000);
        dateStr.replace(iHours>9?17:18, 19, iHours+"");
        
        iMinutes = iAbsOffset % (60 * 60 * 1000) / (60 * 1000);
        dateStr.replace(iMinutes>9?20:21, 22, iMinutes+"");
        
		return dateStr.toString();
	}

	public static RectF dmRectFToRectF(DM_RectF rect) {
		return rect.toRectF();
	}
	
	public static DM_RectF rectFToDmRectF(RectF rectF) {
		return new DM_RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
	}

	public static RectF rectToRectF(Rect rect) {
		return new RectF(rect);
	}
	
	/**
	 * Casting truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2, and the resulting Rect
	 * may be smaller than the source.
	 */
	public static Rect rectFToRect(RectF rectF) {
		return new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
	}

	public static Rect dmRectFToRect(DM_RectF rectF) {
		return new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
	}

	public static DM_RectF rectToDmRect(Rect src) {
		return new DM_RectF(src.left, src.top, src.right, src.bottom);
	}
	
	public static PointF pointToPointF(Point point){
		return new PointF(point);
	}
	
	public static Point pointFToPoint(PointF pointF){
		return new Point((int) pointF.x, (int) pointF.y);
	}
	
	/**
	 * Returns the bounding box of the two view points, grown on every side by exWidthDoc converted
	 * to page-view units; the negative inset expands the rect rather than shrinking it.
	 */
	public static RectF calcInvalidRect(IDV_PageView pView, PointF pt1View, PointF pt2View, float exWidthDoc) {
		float exWidthPageView = pView.docToPageViewThickness(exWidthDoc);
		RectF rectInvalid = new RectF();
		rectInvalid.set(pt1View.x, pt1View.y, pt1View.x, pt1View.y);
		rectInvalid.union(pt2View.x, pt2View.y);
		rectInvalid.inset(-exWidthPageView, -exWidthPageView);
		
		return rectInvalid;
	}
	
	public static int opacityFloatTo255(float fValue) {
		if(fValue < 0 || fValue >= 1) {
			return 255;
		}
		
		// Scales by 256 and caps at 255, so 0.5 maps to 128 and 0.999 to 255; 1.0 and above take
		// the early return.
		return Math.min(255, (int)(fValue * 256));
	}
	
	public static int opacity100To255(int iValue) {
		if(iValue < 0 || iValue >= 100) {
			return 255;
		}
		
		return Math.min(255, (int)(iValue / 100f * 256));
	}
	
	public static int rgbFloatTo255(float a, float r, float g, float b) {
		return Color.argb(opacityFloatTo255(a), Math.min(255, (int)(r * 256)), Math.min(255, (int)(g * 256)), Math.min(255, (int)(b * 256)));
	}
	
	public static int cmykFloatToRgb255(float a, float c, float m, float y, float k) {
		// Each channel is 1 minus its ink plus black, floored at 0. For example, c = 0.2 and k =
		// 0.3 give r = 0.5, which becomes 128.
		float r = 1 - (c + k);
		float g = 1 - (m + k);
		float b = 1 - (y + k);
		
		if(r < 0) r = 0;
		if(g < 0) g = 0;
		if(b < 0) b = 0;

		return rgbFloatTo255(a, r, g, b);
	}
	
	/**
	 * Swaps red and blue in a_Dst and forces it opaque. It then blends each channel toward white
	 * by alpha = a_Src/255, as channel*alpha + (1-alpha)*255. With a_Src 0 every channel becomes
	 * 255 and with 255 they are unchanged; channel 100 with a_Src 128 gives about 177. The result
	 * keeps the swapped channel order.
	 */
	public static int calColorByMultiply(int a_Dst, int a_Src) {
		a_Dst = exchangeRBColor(a_Dst);
		a_Dst |= 0xff000000;
		
		float fAlpha = a_Src / 255f;
		
		float fRDst = ((a_Dst & 0x00ff0000) >> 16) * fAlpha + (1  - fAlpha) * 255;
		float fGDst = ((a_Dst & 0x0000ff00) >> 8) * fAlpha + (1 - fAlpha) * 255;
		float fBDst = ((a_Dst & 0x000000ff)) * fAlpha + (1 - fAlpha) * 255;
		
		int rDst = (int)fRDst;
		int gDst = (int)fGDst;
		int bDst = (int)fBDst;
		
		a_Dst &= 0xff000000;
		
		a_Dst |= rDst << 16;
		a_Dst |= gDst << 8;
		a_Dst |= bDst;
		
		return a_Dst;
	}
	
	public static float distanceOfTwoPoints(float x1, float y1/* point one */,
			float x2, float y2 /* point two */) {
		float dist = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));

		return dist;
	}

	public static float distanceOfTwoPoints(PointF p1,/* point one */PointF p2/* point two */) {
		float dist = (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));

		return dist;
	}
	
	public static float distanceFromPointToLine(float px, float py /*point*/,
			float x1, float y1 /* point 1 of the line*/, float x2, float y2/* point 2 of the line*/) { 
		// Vertical and horizontal lines are handled first because a vertical line has no finite
		// slope.
		if (x1 == x2) {
			return Math.abs(px - x1);
		}
 
		if (y1 == y2) {
			return Math.abs(py - y1);
		}
 
		// Measures the distance to the infinite line y = kx + (y2 - k*x2), not to the segment. For
		// the line through (0,0) and (2,2) and the point (2,0), it is 2/sqrt(2), about 1.414.
		float k = (y2 - y1) / (x2 - x1); 
		
		return (float) (Math.abs(k * px - py + (y2 - k * x2) ) / Math.sqrt(1 + k * k));
	}
	
	public static float distanceFromPointToLine(PointF pt /*point*/, PointF p1 /* point 1 of the line*/,
			PointF p2/* point 2 of the line*/) { 
		
		return distanceFromPointToLine(pt.x, pt.y, p1.x, p1.y, p2.x, p2.y);
	}
	
	public static boolean isPointVerticalIntersectOnLine(float px, float py /*point*/,
			float x1, float y1 /* point 1 of the line*/, float x2, float y2/* point 2 of the line*/) { 
		
		float fAx = x2 - x1;
		float fAy = y2 - y1;
		// fTopL/fBottomL is the projection parameter t of the point along the segment from
		// (x1,y1). A t strictly between 0 and 1 means the perpendicular foot lies inside the
		// segment, excluding both endpoints. For segment (0,0)-(4,0) and point (1,3), t = 4/16 =
		// 0.25, so the result is true. A zero-length segment gives 0/0 = NaN, which fails both
		// comparisons and returns false.
		float fTopL = fAx * (px - x1) + fAy * (py - y1);
		float fBottomL = fAx * fAx + fAy * fAy;
		
		double fRatio = fTopL / (double)fBottomL;
		
		if (fRatio > 0.0 && fRatio < 1.0) { // here does not contain the point that equal to  (0.0, 0.0) or (1.0, 1.0)
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isPointVerticalIntersectOnLine(PointF pt /*point*/, PointF p1 /* point 1 of the line*/,
			PointF p2/* point 2 of the line*/) { 
		
		return isPointVerticalIntersectOnLine(pt.x, pt.y, p1.x, p1.y, p2.x, p2.y);
	}
	
	public static String randomUUID(String deliUUID) {
		// Each hyphen of the random UUID is replaced by deliUUID; null keeps the standard
		// hyphenated form.
		String randID = UUID.randomUUID().toString();
		if(deliUUID != null) {
			randID = randID.replace("-", deliUUID);
		}
		
		return randID;
	}
	
	/**
	 * Swaps bits 16–23 with bits 0–7 while keeping alpha and green, so 0xFF112233 becomes
	 * 0xFF332211.
	 */
	public static int exchangeRBColor(int color) {
		int r = (color & 0x00ff0000) >> 16;
		int b = (color & 0x000000ff) << 16;
		
		int nColor = (color & 0xff00ff00) | r | b;
		
		return nColor;
	}
	
	public static float opacity100ToFloat(int iValue){
		if(iValue < 0 || iValue >= 100){
			return 1f;
		}
		
		return iValue / 100f;
	}
	
	public static int opacity255To100(int intValue){
		if(intValue < 0 || intValue >= 255){
			return 100;
		}
		
		// Divides by 256 rather than 255, so 128 maps to 50 and 254 to 99; 255 and above return
		// 100.
		return (int)(intValue / 256f * 100);
	}
	
	public static float opacity255ToFloat(int iValue){
		if(iValue < 0 || iValue >= 255){
			return 1f;
		}
		
		// Also divides by 256, so 128 gives 0.5.
		return iValue / 256f;
	}
	
	public static int opacityFloatTo100(float fValue) {
		if(fValue < 0 || fValue >= 1) {
			return 100;
		}
		
		return (int)(fValue * 100);
	}
}
