/*
 * Maps circular list positions onto the inclusive integers min..max, so the list wraps from max
 * back to min; the range can be replaced later through set_range, which resizes the base adapter.
 */
package com.talbera.fkandroid.view.list;

/**
 * 整数レンジアダプター
 *
 */
public class CircularAdapterIntRange extends CircularListAdapter<Integer> {

	int m_min;
	int m_max;

	public CircularAdapterIntRange(int min, int max, ListAdapterItemViewGenerator itemGenerator) {
		// The size is max - min + 1, so max must not be below min.
		super(max - min + 1, itemGenerator);
		m_min = min;
		m_max = max;
	}

	@Override
	public Integer get_item(int position) {
		// Example: min 1, max 12, position virtual top + 5 gives index 5 and value 6.
		return get_item_index(position) + m_min;
	}

	/**
	 * 値からポジションを取得する
	 */
	public int get_item_position_from_value(int value) {
		int item_id = value - m_min;
		return get_item_position(item_id);
	}

	/**
	 * 整数レンジを設定して値を更新する
	 * @return 値に変更があった場合にtrue
	 */
	public boolean set_range(int min, int max) {
		boolean changed = false;

		if (m_min != min || m_max != max) {

			m_min = min;
			m_max = max;

			// set_size also recomputes the virtual top and notifies the list of the change.
			set_size(m_max - m_min + 1);

			changed = true;
		}

		return changed;
	}
}
