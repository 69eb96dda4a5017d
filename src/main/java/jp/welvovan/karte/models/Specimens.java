/*
 * Holds a single nullable integer value, specimes1, readable and writable through its public field
 * or its getter and setter.
 */
package jp.welvovan.karte.models;

import java.util.HashMap;
import java.util.Map;

public class Specimens {
    public Integer specimes1;


    public Specimens() {
    }


    public Integer getSpecimes1() {
        return specimes1;
    }

    public void setSpecimes1(Integer specimes1) {
        this.specimes1 = specimes1;
    }

    private Map<Integer, Integer> getAllMap() {
        Map<Integer, Integer> map = new HashMap<>();
        return null;
    }
}
