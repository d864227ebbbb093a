package sum.ee.ui;

/**
 * Implemented by objects that take a highlight aggregator.
 */
public interface AggregatorAware {
	void setAggregator(HighlightAggregator aggregator);
}
