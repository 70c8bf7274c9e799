/*
 * Mutable holder of four attack-related values: an int attack type, two doubles for consumed
 * energy and attached blood, and a String attach object, each with a plain getter and setter.
 */
package com.android.ks.orange.bean;

public class AttachBean {
	
	private int attackType;  // 攻击方式
	private double cosumeEnergey; // 消耗能量
	private double attachBlood;  // 附体血量
	/**
	 * These accessors use attachObject, which is declared further down; where a field sits in the
	 * class body does not change how methods can use it.
	 */
	public String getAttachObject() {
		return attachObject;
	}
	public void setAttachObject(String attachObject) {
		this.attachObject = attachObject;
	}
	private String attachObject;  // 附体对象
	
	public int getAttackType() {
		return attackType;
	}
	public void setAttackType(int attackType) {
		this.attackType = attackType;
	}
	public double getCosumeEnergey() {
		return cosumeEnergey;
	}
	public void setCosumeEnergey(double cosumeEnergey) {
		this.cosumeEnergey = cosumeEnergey;
	}
	public double getAttachBlood() {
		return attachBlood;
	}
	public void setAttachBlood(double attachBlood) {
		this.attachBlood = attachBlood;
	}
}
