package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product data under its older package: the same data type
 * constants, and a primitive array of samples of such a type.
 */
public abstract class ProductData extends org.esa.snap.core.datamodel.ProductData {

    public abstract Object getElems();

    public abstract double getElemDoubleAt(int index);

    public abstract void setElemDoubleAt(int index, double value);

    public boolean getElemBooleanAt(int index) {
        return getElemDoubleAt(index) != 0;
    }

    public static ProductData createInstance(int type, int numElems) {
        switch (type) {
            case TYPE_INT8:
            case TYPE_UINT8:
                return createInstance(type, new byte[numElems]);
            case TYPE_INT16:
            case TYPE_UINT16:
                return createInstance(type, new short[numElems]);
            case TYPE_INT32:
            case TYPE_UINT32:
                return createInstance(type, new int[numElems]);
            case TYPE_FLOAT64:
                return createInstance(type, new double[numElems]);
            // TYPE_FLOAT32 and every other type, including TYPE_ASCII and TYPE_UTC, get a float
            // array in this stub, unlike the framework, which makes text and time instances for
            // those two types.
            default:
                return createInstance(type, new float[numElems]);
        }
    }

    /**
     * Samples held in the given primitive array, whatever its element type.
     */
    public static ProductData createInstance(int type, Object elems) {
        return new ProductData() {
            @Override
            public Object getElems() {
                return elems;
            }

            @Override
            public double getElemDoubleAt(int index) {
                return java.lang.reflect.Array.getDouble(elems, index);
            }

            @Override
            public void setElemDoubleAt(int index, double value) {
                if (elems instanceof byte[]) {
                    ((byte[]) elems)[index] = (byte) value;
                } else if (elems instanceof short[]) {
                    ((short[]) elems)[index] = (short) value;
                } else if (elems instanceof int[]) {
                    ((int[]) elems)[index] = (int) value;
                } else if (elems instanceof float[]) {
                    ((float[]) elems)[index] = (float) value;
                } else {
                    ((double[]) elems)[index] = value;
                }
            }
        };
    }
}
