/*
 * A named group of coverage codes used as a default selection.
 */
package com.cysarex.ichebao.model;

import java.io.Serializable;
import java.util.List;

public class InsuranceDefaultChoice implements Serializable {
    public String name;
    public List<String> codes;
}
