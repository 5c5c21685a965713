/*
 * Room entity for the i18n_template table: one row per key, with one nullable text column per
 * language, and getValue picks the column for a given IMLanguage.
 */
package com.zalmevel.teams.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.zalmevel.teams.constant.IMLanguage;

@Entity(tableName = "i18n_template")
public class MsgTemplateEntity {
    /**
     * Primary key of the table; inserts through MsgTemplateDao_Impl replace the whole row when
     * this key already exists.
     */
    @PrimaryKey
    @NonNull
    public String key;

    @ColumnInfo(name = "ZH_CN")
    public String zhCn;

    @ColumnInfo(name = "ZH_TW")
    public String zhTw;

    @ColumnInfo(name = "EN_US")
    public String enUs;

    @ColumnInfo(name = "RU_RU")
    public String ruRu;

    @ColumnInfo(name = "KO_KR")
    public String koKr;

    @ColumnInfo(name = "ES_ES")
    public String esEs;

    @ColumnInfo(name = "TH_TH")
    public String thTh;

    @ColumnInfo(name = "FR_FR")
    public String frFr;

    @ColumnInfo(name = "JA_JP")
    public String jaJp;

    @ColumnInfo(name = "AR_AE")
    public String arAe;

    @ColumnInfo(name = "DE_DE")
    public String deDe;

    @ColumnInfo(name = "PT_PT")
    public String ptPt;

    /**
     * Returns the field matching imLanguage, which is null when that column was never stored. A
     * constant without its own case falls to default and yields zhCn, the same as zh_cn; a null
     * imLanguage throws NullPointerException when the switch evaluates it.
     */
    public String getValue(IMLanguage imLanguage) {
        switch (imLanguage) {
            case en_us:
                return enUs;
            case zh_cn:
                return zhCn;
            case zh_tw:
                return zhTw;
            case ru_ru:
                return ruRu;
            case ko_kr:
                return koKr;
            case es_es:
                return esEs;
            case th_th:
                return thTh;
            case fr_fr:
                return frFr;
            case ja_jp:
                return jaJp;
            case ar_ae:
                return arAe;
            case de_de:
                return deDe;
            case pt_pt:
                return ptPt;
            default:
                return zhCn;
        }
    }

}
