package com.talsavia.scvoicememo;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

import java.util.Date;

@Entity
public class MemoEntity {
    @Id(autoincrement = true)
    private Long id;
    private String text;
    private String picUri;
    private String drawUri;
    private String textEdits;
    private String textColors;
    private String textSizes;
    private String textXs;
    private String textYs;
    private String combinedPicUri;
    private String soundUri;
    private Date alarmTime;
    @NotNull
    private Date memoTime;
    @NotNull
    private boolean inTrash;
    @NotNull
    private int position;

    @Generated(hash = 1928787878)
    public MemoEntity(Long id, String text, String picUri,
            String drawUri, String textEdits, String textColors, String textSizes,
            String textXs, String textYs, String combinedPicUri,
            String soundUri, Date alarmTime, @NotNull Date memoTime,
            boolean inTrash, int position) {
        this.id = id;
        this.text = text;
        this.picUri = picUri;
        this.drawUri = drawUri;
        this.textEdits = textEdits;
        this.textColors = textColors;
        this.textSizes = textSizes;
        this.textXs = textXs;
        this.textYs = textYs;
        this.combinedPicUri = combinedPicUri;
        this.soundUri = soundUri;
        this.alarmTime = alarmTime;
        this.memoTime = memoTime;
        this.inTrash = inTrash;
        this.position = position;
    }

    @Generated(hash = 85127337)
    public MemoEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUri() {
        return this.picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public String getDrawUri() {
        return this.drawUri;
    }

    public void setDrawUri(String drawUri) {
        this.drawUri = drawUri;
    }

    public String getTextEdits() {
        return this.textEdits;
    }

    public void setTextEdits(String textEdits) {
        this.textEdits = textEdits;
    }

    public String getTextColors() {
        return this.textColors;
    }

    public void setTextColors(String textColors) {
        this.textColors = textColors;
    }

    public String getTextSizes() {
        return this.textSizes;
    }

    public void setTextSizes(String textSizes) {
        this.textSizes = textSizes;
    }

    public String getTextXs() {
        return this.textXs;
    }

    public void setTextXs(String textXs) {
        this.textXs = textXs;
    }

    public String getTextYs() {
        return this.textYs;
    }

    public void setTextYs(String textYs) {
        this.textYs = textYs;
    }

    public String getCombinedPicUri() {
        return this.combinedPicUri;
    }

    public void setCombinedPicUri(String combinedPicUri) {
        this.combinedPicUri = combinedPicUri;
    }

    public String getSoundUri() {
        return this.soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    public Date getAlarmTime() {
        return this.alarmTime;
    }

    public void setAlarmTime(Date alarmTime) {
        this.alarmTime = alarmTime;
    }

    public Date getMemoTime() {
        return this.memoTime;
    }

    public void setMemoTime(Date memoTime) {
        this.memoTime = memoTime;
    }

    public boolean getInTrash() {
        return this.inTrash;
    }

    public void setInTrash(boolean inTrash) {
        this.inTrash = inTrash;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
