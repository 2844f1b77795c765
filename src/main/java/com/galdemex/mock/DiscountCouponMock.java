/*
 * Builds one sample coupon with fixed text fields, then a list that repeats it mockListSize times;
 * getters and setters expose both.
 */
package com.galdemex.mock;

import com.galdemex.logic.model.DiscountCoupon;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponMock extends BaseMock {
    private DiscountCoupon mock;
    private List<DiscountCoupon> mockList;

    public DiscountCouponMock() {
        mock = new DiscountCoupon();
        mock.setBrandId("1");
        mock.setBrandName("张三品牌");
        mock.setContent("张三牌皮鞋大减价啦啦啦啦啦啦啦啦");
        mock.setCouponResume("摘要：皮鞋大减价");
        mock.setResume("摘要：皮鞋大减价");
        mock.setName("名称：张三");
        mock.setPhotoPath("");

        mockList = new ArrayList<DiscountCoupon>();
        // The loop adds the same object ten times rather than ten copies, so editing one entry's
        // fields shows in every entry.
        for (int i = 0; i < mockListSize; i++) {
            mockList.add(mock);
        }
    }

    public DiscountCoupon getMock() {
        return mock;
    }

    public void setMock(DiscountCoupon mock) {
        this.mock = mock;
    }

    public List<DiscountCoupon> getMockList() {
        return mockList;
    }

    public void setMockList(List<DiscountCoupon> mockList) {
        this.mockList = mockList;
    }
}
