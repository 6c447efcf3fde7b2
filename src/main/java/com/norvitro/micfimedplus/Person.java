package com.norvitro.micfimedplus;

/**
 * One person of the points file: an id and four points.
 */
public class Person {
    private int id;
    private String firstPoint;
    private String secondPoint;
    private String thirdPoint;
    private String forthPoint;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstPoint() {
        return firstPoint;
    }

    public void setFirstPoint(String firstPoint) {
        this.firstPoint = firstPoint;
    }

    public String getSecondPoint() {
        return secondPoint;
    }

    public void setSecondPoint(String secondPoint) {
        this.secondPoint = secondPoint;
    }

    public String getThirdPoint() {
        return thirdPoint;
    }

    public void setThirdPoint(String thirdPoint) {
        this.thirdPoint = thirdPoint;
    }

    public String getForthPoint() {
        return forthPoint;
    }

    public void setForthPoint(String forthPoint) {
        this.forthPoint = forthPoint;
    }
}
