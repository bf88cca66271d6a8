// Stand-in for Minecraft's WeightedList: values picked at random in proportion to their weights.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    public WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        this.totalWeight = items.stream().mapToInt(Weighted::weight).sum();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<Weighted<E>> unwrap() {
        return items;
    }

    /**
     * Empty when no item has weight.
     */
    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) {
            return Optional.empty();
        }
        int roll = random.nextInt(totalWeight);
        for (Weighted<E> item : items) {
            roll -= item.weight();
            if (roll < 0) {
                return Optional.of(item.value());
            }
        }
        return Optional.empty();
    }
}
