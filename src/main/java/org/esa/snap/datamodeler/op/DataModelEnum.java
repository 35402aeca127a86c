/*
 * Lists model kinds, each holding its name as the string ID.
 */
package org.esa.snap.datamodeler.op;

public enum DataModelEnum {

    MAHALANOBIS("MAHALANOBIS"),
    OTHER_TEST("OTHER_TEST");

    public final String ID;

    DataModelEnum(String ID) {
        this.ID = ID;
    }
}
