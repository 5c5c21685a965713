package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

public class DV_PageContainer {
}
