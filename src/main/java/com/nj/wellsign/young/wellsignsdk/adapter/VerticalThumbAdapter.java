package com.nj.wellsign.young.wellsignsdk.adapter;

public class VerticalThumbAdapter {
}
