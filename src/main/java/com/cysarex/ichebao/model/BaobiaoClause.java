/*
 * Describes one insurance document link and maps its kind text to a ClauseType.
 */
package com.cysarex.ichebao.model;

public class BaobiaoClause {
    public String kind;
    public String name;
    public String url;

    /**
     * Matches kind case-insensitively against each type's wire string, so "insuranceclause" maps
     * to INSURANCECLAUSE; a null or unknown kind returns null.
     */
    public ClauseType toClauseType() {
        if (ClauseType.AUTOBIZDIRECTIONS.toString().equalsIgnoreCase(kind)) {
            return ClauseType.AUTOBIZDIRECTIONS;
        } else if (ClauseType.FLOATANNOUNCE.toString().equalsIgnoreCase(kind)) {
            return ClauseType.FLOATANNOUNCE;
        } else if (ClauseType.INSURANCECLAUSE.toString().equalsIgnoreCase(kind)) {
            return ClauseType.INSURANCECLAUSE;
        } else if (ClauseType.SPECIALPROMISES.toString().equalsIgnoreCase(kind)) {
            return ClauseType.SPECIALPROMISES;
        } else if (ClauseType.INSUREDECLARE.toString().equalsIgnoreCase(kind)) {
            return ClauseType.INSUREDECLARE;
        }
        return null;
    }

    public enum ClauseType {
        INSURANCECLAUSE("InsuranceClause"),
        SPECIALPROMISES("SpecialPromises"),
        INSUREDECLARE("InsureDeclare"),
        FLOATANNOUNCE("FloatAnnounce"),
        AUTOBIZDIRECTIONS("AutoBizDirections");

        private String type;

        ClauseType(String type) {
            this.type = type;
        }

        /**
         * Returns the wire string rather than the constant name, and toClauseType compares against
         * that string; valueOf still needs the upper-case constant name.
         */
        @Override
        public String toString() {
            return this.type;
        }

    }
}
