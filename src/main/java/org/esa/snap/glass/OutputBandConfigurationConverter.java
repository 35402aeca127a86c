/*
 * Converts output band configurations to a ';'-separated text and back. parse decides each entry's
 * kind by its first ':'-separated field and its field count, and creates a classification or a
 * probability band configuration. format writes each configuration in the matching layout, so a
 * list it writes parses back to the same kinds, names, descriptions and class indices.
 */
package org.esa.snap.glass;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.Converter;
import org.esa.snap.glass.classification.ClassificationBandConfiguration;
import org.esa.snap.glass.classification.ProbabilityBandConfiguration;

/**
 * Output band configurations as text: entries separated by ";", each
 * {@code classification:<name>:<description>} or
 * {@code probability:<name>:<description>:<class index>}.
 */
public class OutputBandConfigurationConverter implements Converter<OutputBandConfiguration[]> {

    @Override
    public Class<? extends OutputBandConfiguration[]> getValueType() {
        return OutputBandConfiguration[].class;
    }

    @Override
    public OutputBandConfiguration[] parse(String text) throws ConversionException {
        // Empty text means no output bands. Without this check, split would give one empty entry,
        // which would fail the field check below.
        if (text.isEmpty()) {
            return new OutputBandConfiguration[0];
        }
        String[] entries = text.split(";");
        OutputBandConfiguration[] configurations = new OutputBandConfiguration[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // The limit -1 keeps trailing empty fields, so "classification:cls:" with an empty
            // description still gives three fields.
            String[] fields = entries[i].split(":", -1);
            if (fields.length == 3 && fields[0].equals("classification")) {
                configurations[i] = new ClassificationBandConfiguration(fields[1], fields[2]);
            } else if (fields.length == 4 && fields[0].equals("probability")) {
                try {
                    // For "probability:p_1:Probability of class 1:1" the last field, 1, becomes
                    // the class index. A non-integer there is reported as a conversion error.
                    configurations[i] = new ProbabilityBandConfiguration(fields[1], fields[2], Integer.parseInt(fields[3]));
                } catch (NumberFormatException e) {
                    throw new ConversionException("Not a class index: " + fields[3]);
                }
            } else {
                throw new ConversionException("Not an output band configuration: " + entries[i]);
            }
        }
        return configurations;
    }

    @Override
    public String format(OutputBandConfiguration[] configurations) {
        StringBuilder text = new StringBuilder();
        for (OutputBandConfiguration configuration : configurations) {
            if (text.length() > 0) {
                text.append(';');
            }
            // Any configuration other than a probability band is written as a classification
            // entry.
            if (configuration instanceof ProbabilityBandConfiguration) {
                text.append("probability:").append(configuration.getName()).append(':').append(configuration.getDescription())
                        .append(':').append(((ProbabilityBandConfiguration) configuration).getClassIndex());
            } else {
                text.append("classification:").append(configuration.getName()).append(':').append(configuration.getDescription());
            }
        }
        return text.toString();
    }
}
