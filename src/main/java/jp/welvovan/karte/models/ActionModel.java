/*
 * Holds one dated record: a numeric id, a date string, three optional integer slots and a
 * free-text comment, kept in public fields that the matching getters and setters read and write
 * directly, with no checks.
 */
package jp.welvovan.karte.models;

public class ActionModel {
    /**
     * Read and written by getId and setId; as a primitive int it is 0 until set.
     */
    public int numId;
    public String date;
    public Integer archive1;
    public Integer archive2;
    public Integer archive3;
    public String comment;

    public ActionModel() {
    }

    public ActionModel(int id, String date) {
        this.numId = id;
        this.date = date;
    }

    public int getId() {
        return numId;
    }

    public void setId(int id) {
        this.numId = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getArchive1() {
        return archive1;
    }

    public void setArchive1(Integer archive1) {
        this.archive1 = archive1;
    }

    public Integer getArchive2() {
        return archive2;
    }

    public Integer getArchive3() {
        return archive3;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setArchive3(Integer archive3) {
        this.archive3 = archive3;
    }

    public void setArchive2(Integer archive2) {
        this.archive2 = archive2;
    }
}
