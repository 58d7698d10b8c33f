package options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The options of a check group and which of them (by index) are checked. In single-choice mode
 * checking one option unchecks the others.
 */
public class OptionWrapper {
    private final boolean singleChoice;
    private final List<CharSequence> options = new ArrayList<>();
    private final Set<Integer> checked = new LinkedHashSet<>();
    private int checkState;

    public OptionWrapper() {
        this(false);
    }

    public OptionWrapper(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setOptions(CharSequence... options) {
        setOptions(Arrays.asList(options));
    }

    public void setOptions(List<? extends CharSequence> options) {
        this.options.clear();
        this.options.addAll(options);
        checked.retainAll(indexRange());
    }

    /** Replaces the checked indexes; in single-choice mode only the last one stays checked. */
    public void setCheckedValues(Integer... indexes) {
        checked.clear();
        for (Integer index : indexes) {
            if (index != null) {
                check(index);
            }
        }
    }

    /** Checks the option; an index outside the options is ignored. */
    public void check(int index) {
        if (index < 0 || index >= options.size()) {
            return;
        }
        if (singleChoice) {
            checked.clear();
        }
        checked.add(index);
    }

    public void uncheck(int index) {
        checked.remove(index);
    }

    /** The state of the whole group as its screen sets it (1 active, 0 inactive). */
    public void setCheckState(int state) {
        this.checkState = state;
    }

    public int getCheckState() {
        return checkState;
    }

    public boolean isChecked(int index) {
        return checked.contains(index);
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public List<CharSequence> getOptions() {
        return new ArrayList<>(options);
    }

    private Set<Integer> indexRange() {
        Set<Integer> range = new LinkedHashSet<>();
        for (int i = 0; i < options.size(); i++) {
            range.add(i);
        }
        return range;
    }
}
