package com.zalmevel.teams.constant;

/**
 * The languages that message templates are kept in.
 */
public enum IMLanguage {
    zh_cn, zh_tw, en_us, ru_ru, ko_kr, es_es, th_th, fr_fr, ja_jp, ar_ae, de_de, pt_pt
}
