/*
 * Holds one immutable note event (kind, sharp flag, number, on/off flag and duration), with two
 * comparisons that match on tone alone.
 */
package notes;

import java.io.Serializable;

/**
 * 音符
 *
 */
public class Note implements Serializable {
    /**
     * 音符种类
     */
    private final byte noteType;

    /**
     * 是否升半音
     */
    private final boolean sharp;

    /**
     * 音符编号
     */
    private final byte noteNumber;

    /**
     * 是否为音符开
     */
    private final boolean onOff;

    /**
     * 音符时值
     */
    private final int playTime;

    /**
     * Stores the values as given, with no range checks, so any byte or int is accepted.
     */
    public Note(byte noteType, boolean sharp, byte noteNumber, boolean onOff, int playTime) {
        this.noteType = noteType;
        this.sharp = sharp;
        this.noteNumber = noteNumber;
        this.onOff = onOff;
        this.playTime = playTime;
    }

    public byte getType() {
        return noteType;
    }

    public boolean isSharp() {
        return sharp;
    }

    public byte getNumber() {
        return noteNumber;
    }

    public boolean isOn() {
        return onOff;
    }

    public int getTime() {
        return playTime;
    }

    /**
     * Matches on type, sharp flag and number only, so an on event and an off event of the same
     * tone are equal whatever their durations; it takes a Note parameter, so it overloads rather
     * than overrides Object.equals.
     */
    public boolean equals(Note note) {
        return note.getType() == this.noteType &&
                note.sharp == this.sharp &&
                note.noteNumber == this.noteNumber;
    }

    /**
     * Applies the same tone test as equals to raw values, so a caller can check a tone without
     * building a Note.
     */
    public boolean equalsTone(byte noteType, boolean sharp, byte noteNumber) {
        return noteType == this.noteType &&
                sharp == this.sharp &&
                noteNumber == this.noteNumber;
    }


}
