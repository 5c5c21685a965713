package com.nj.wellsign.young.wellsignsdk.addsign;

public class SignTemplate {
}
