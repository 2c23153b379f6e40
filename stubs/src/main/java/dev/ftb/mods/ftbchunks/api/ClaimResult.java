// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ClaimResult, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimResult {
    boolean isSuccess();

    /** Translation key naming the outcome. */
    String getResultId();

    static ClaimResult customProblem(String translationKey) {
        return new CustomProblem(translationKey);
    }

    /**
     * FTB Chunks defines more standard problems than the four in this stub.
     */
    enum StandardProblem implements ClaimResult {
        NOT_OWNER("ftbchunks.not_owner"),
        NOT_ENOUGH_POWER("ftbchunks.not_enough_power"),
        ALREADY_CLAIMED("ftbchunks.already_claimed"),
        NOT_CLAIMED("ftbchunks.not_claimed");

        private final String resultId;

        StandardProblem(String resultId) {
            this.resultId = resultId;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public String getResultId() {
            return resultId;
        }
    }

    record CustomProblem(String translationKey) implements ClaimResult {
        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public String getResultId() {
            return translationKey;
        }
    }
}
