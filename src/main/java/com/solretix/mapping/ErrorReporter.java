/*
 * Records validation failures by field name. setFieldValid(false) both clears the flag and records
 * the name. addInvalidField only records, and setValid only sets the flag, so isValid and an empty
 * list can disagree.
 */
package com.solretix.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the fields that failed validation; starts valid
 */
public final class ErrorReporter {
    private boolean valid = true;
    private final List<String> invalidFields = new ArrayList<>();

    public void setFieldValid(boolean fieldValid, String name) {
        if (!fieldValid) {
            valid = false;
            // Duplicate names are kept.
            invalidFields.add(name);
        }
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void addInvalidField(String name) {
        invalidFields.add(name);
    }

    public boolean isValid() {
        return valid;
    }

    public List<String> getInvalidFields() {
        // A read-only view, so names added later still show through it.
        return Collections.unmodifiableList(invalidFields);
    }
}
