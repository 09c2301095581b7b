/*
 * Stand-in for the native ECG library (libecgalgo, class com.bltech.mobile.utils.EcgNative): a small
 * replacement in plain Java with the members EcgActivityWatch and ReportActivity call. It computes
 * everything from the samples it is given.
 *
 * Samples: one byte = one sample, fs = 250 Hz. The watch sends each sample as a signed 8-bit value
 * (two's complement, baseline 0); decode_raw turns it into offset binary (baseline 128) by flipping
 * the top bit, which the app then reads unsigned.
 *
 * Filter (display and analysis): baseline removal by a first-order high-pass (about 0.2 Hz), then a
 * moving average over one mains period (fs / mains = 5 samples at 50 Hz), which also notches the mains.
 *
 * File (HRV_des): the .ecg file EcgActivityWatch writes, the undecoded bytes as received, 14 a packet,
 * no header. R peaks: slope energy integrated over 120 ms, threshold 0.3 x the median of its 2-second
 * maxima, R = highest filtered sample of each run above it, 200 ms refractory.
 */
package com.bltech.mobile.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class EcgNative {
	private static final int FS = 250;
	// 每次输出的点数
	private static final int OUT_SIZE = 500;

	private static int smoothLen = 5;
	private static Filter streamFilter = new Filter(5);
	private static short[] pending = new short[OUT_SIZE];
	private static int pendingCount = 0;

	/** Resets the stream; mains is the power-line frequency (50 or 60 Hz). */
	public static void EcgIni(int mains) {
		smoothLen = Math.max(1, Math.round((float) FS / mains));
		streamFilter = new Filter(smoothLen);
		pendingCount = 0;
	}

	/** Signed 8-bit sample to offset binary (the top bit flipped). */
	public static byte decode_raw(byte b) {
		return (byte) (b ^ 0x80);
	}

	/** Takes one sample (decoded byte << 3); returns 1 when it is taken. */
	public static int EcgInserData(short ecgVal) {
		double v = streamFilter.next(ecgVal);
		// out/64 is drawn as 8-bit units: out = 8 x the filtered value
		pending[pendingCount++] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v * 8)));
		return 1;
	}

	/** Returns 1 with the last 500 filtered samples in out[0..499] once 500 new samples are in, else 0. */
	public static int EcgProcessData(short[] out, short[] hr) {
		if (pendingCount < OUT_SIZE) return 0;
		System.arraycopy(pending, 0, out, 0, OUT_SIZE);
		pendingCount = 0;
		return 1;
	}

	/**
	 * Analyses a recorded file. Fills d (6) and a (12) and returns LF/HF; on a file that cannot be
	 * read or holds fewer than 5 beats, d stays all zero and 0 is returned (the report's failure).
	 *
	 * RR: intervals between R peaks, in ms. Flags (median = median RR):
	 * a[3] 停搏 pause: RR > 2.25 x median, or RR >= 2000 ms not counted as a missed beat (count);
	 * a[4] 漏搏 missed beat: RR within 1.75..2.25 x median (count);
	 * a[7] 房性早搏 premature beat: RR < 0.8 x median followed by RR >= 0.9 x median (count);
	 * NN = the RR left without these (and without the interval after a premature beat);
	 * a[0] 心律不齐 irregular: RMSSD / mean NN > 0.1 (beat-to-beat changes above 10 % of the interval);
	 * a[1] 心动过速 fast: HR > 100; a[2] 心动过缓 slow: HR < 60; HR = 60000 / mean of all RR.
	 *
	 * From NN (SDNN, RMSSD in ms; LF/HF from the RR series resampled at 4 Hz, 0.04-0.15 / 0.15-0.4 Hz):
	 * d[0] 心理压力 mental stress = 100 e^(-RMSSD/30);
	 * d[1] 身体压力 physical stress = (clamp(2 (HR - 50), 0, 100) + 100 e^(-SDNN/40)) / 2;
	 * d[2] 综合压力指数 composite = (d[0] + d[1] + 100 - d[3]) / 3;
	 * d[3] 抗压能力 stress resistance = 100 (1 - e^(-SDNN/50));
	 * d[4] 心脏功能年龄 heart age band by SDNN: >= 60 ms 1 (青少年), >= 45 2, >= 32 3, >= 20 4, else 5 (老年);
	 * d[5] HR in bpm. d[0..3] are rounded into 1..100.
	 * Return: (LF + e)/(HF + e), e = 1e-6 ms^2, so a record without variability reads 1 (balance).
	 */
	public static float HRV_des(String path, int[] d, int[] a) {
		Arrays.fill(d, 0);
		Arrays.fill(a, 0);
		byte[] raw;
		try {
			raw = readFile(path);
		} catch (IOException e) {
			return 0;
		}
		int[] peaks = findPeaks(raw);
		if (peaks.length < 5) return 0;

		int n = peaks.length - 1;
		double[] rr = new double[n];
		double sum = 0;
		for (int i = 0; i < n; i++) {
			rr[i] = (peaks[i + 1] - peaks[i]) * 1000.0 / FS;
			sum += rr[i];
		}
		double hr = 60000.0 / (sum / n);
		double median = median(rr);

		boolean[] normal = new boolean[n];
		Arrays.fill(normal, true);
		for (int i = 0; i < n; i++) {
			boolean missed = rr[i] >= 1.75 * median && rr[i] <= 2.25 * median;
			if (missed) {
				a[4]++;
				normal[i] = false;
			} else if (rr[i] > 2.25 * median || rr[i] >= 2000) {
				a[3]++;
				normal[i] = false;
			} else if (rr[i] < 0.8 * median && i + 1 < n && rr[i + 1] >= 0.9 * median) {
				a[7]++;
				normal[i] = false;
				normal[i + 1] = false;
			}
		}
		ArrayList<Double> nnList = new ArrayList<Double>();
		ArrayList<Double> nnTime = new ArrayList<Double>();
		double t = 0;
		for (int i = 0; i < n; i++) {
			t += rr[i];
			if (normal[i]) {
				nnList.add(rr[i]);
				nnTime.add(t);
			}
		}
		if (nnList.size() < 2) {
			nnList.clear();
			nnTime.clear();
			t = 0;
			for (int i = 0; i < n; i++) {
				t += rr[i];
				nnList.add(rr[i]);
				nnTime.add(t);
			}
		}
		int m = nnList.size();
		double[] nn = new double[m];
		double[] nnT = new double[m];
		double nnSum = 0;
		for (int i = 0; i < m; i++) {
			nn[i] = nnList.get(i);
			nnT[i] = nnTime.get(i);
			nnSum += nn[i];
		}
		double nnMean = nnSum / m;
		double var = 0;
		for (int i = 0; i < m; i++) var += (nn[i] - nnMean) * (nn[i] - nnMean);
		double sdnn = Math.sqrt(var / (m - 1));
		// 相邻的正常间期才计入 RMSSD
		double sq = 0;
		int pairs = 0;
		for (int i = 0; i + 1 < n; i++) {
			if (normal[i] && normal[i + 1]) {
				sq += (rr[i + 1] - rr[i]) * (rr[i + 1] - rr[i]);
				pairs++;
			}
		}
		if (pairs == 0) {
			for (int i = 0; i + 1 < m; i++) sq += (nn[i + 1] - nn[i]) * (nn[i + 1] - nn[i]);
			pairs = m - 1;
		}
		double rmssd = Math.sqrt(sq / pairs);

		if (rmssd / nnMean > 0.1) a[0] = 1;
		if (hr > 100) a[1] = 1;
		if (hr < 60) a[2] = 1;

		int mental = clamp100(100 * Math.exp(-rmssd / 30));
		double hrPart = Math.max(0, Math.min(100, 2 * (hr - 50)));
		int body = clamp100((hrPart + 100 * Math.exp(-sdnn / 40)) / 2);
		int resist = clamp100(100 * (1 - Math.exp(-sdnn / 50)));
		d[0] = mental;
		d[1] = body;
		d[2] = clamp100((mental + body + 100 - resist) / 3.0);
		d[3] = resist;
		if (sdnn >= 60) d[4] = 1;
		else if (sdnn >= 45) d[4] = 2;
		else if (sdnn >= 32) d[4] = 3;
		else if (sdnn >= 20) d[4] = 4;
		else d[4] = 5;
		d[5] = Math.max(1, (int) Math.round(hr));

		double[] lfhf = lfHf(nnT, nn);
		return (float) ((lfhf[0] + 1e-6) / (lfhf[1] + 1e-6));
	}

	private static int clamp100(double v) {
		return (int) Math.max(1, Math.min(100, Math.round(v)));
	}

	private static byte[] readFile(String path) throws IOException {
		File f = new File(path);
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[(int) f.length()];
			int off = 0;
			while (off < buf.length) {
				int r = in.read(buf, off, buf.length - off);
				if (r < 0) break;
				off += r;
			}
			return off == buf.length ? buf : Arrays.copyOf(buf, off);
		} finally {
			in.close();
		}
	}

	/** R-peak sample indexes in the recorded bytes. */
	private static int[] findPeaks(byte[] raw) {
		int len = raw.length;
		if (len < 2 * FS) return new int[0];
		Filter filter = new Filter(smoothLen);
		double[] f = new double[len];
		for (int i = 0; i < len; i++) f[i] = filter.next((decode_raw(raw[i]) & 0xff) - 128);

		// 斜率平方，120 ms 滑动积分
		int w = FS * 12 / 100;
		double[] mwi = new double[len];
		double acc = 0;
		double[] e = new double[len];
		for (int i = 1; i + 1 < len; i++) e[i] = (f[i + 1] - f[i - 1]) * (f[i + 1] - f[i - 1]);
		for (int i = 0; i < len; i++) {
			acc += e[i];
			if (i >= w) acc -= e[i - w];
			mwi[i] = acc / w;
		}

		int seg = 2 * FS;
		int segs = len / seg;
		double[] maxima = new double[segs];
		for (int s = 0; s < segs; s++) {
			for (int i = s * seg; i < (s + 1) * seg; i++) maxima[s] = Math.max(maxima[s], mwi[i]);
		}
		double thr = 0.3 * median(maxima);
		if (thr <= 0) return new int[0];

		int refractory = FS / 5;
		ArrayList<Integer> peaks = new ArrayList<Integer>();
		int i = 0;
		while (i < len) {
			if (mwi[i] <= thr) {
				i++;
				continue;
			}
			int start = i;
			while (i < len && mwi[i] > thr) i++;
			int best = -1;
			for (int k = Math.max(0, start - w / 2); k < i; k++) {
				if (best < 0 || f[k] > f[best]) best = k;
			}
			int last = peaks.isEmpty() ? -1 : peaks.get(peaks.size() - 1);
			if (last >= 0 && best - last < refractory) {
				if (f[best] > f[last]) peaks.set(peaks.size() - 1, best);
			} else if (best != last) {
				peaks.add(best);
			}
		}
		int[] out = new int[peaks.size()];
		for (int k = 0; k < out.length; k++) out[k] = peaks.get(k);
		return out;
	}

	/** LF and HF power (ms^2) of the RR series given at times t (ms), resampled at 4 Hz, Hann window. */
	private static double[] lfHf(double[] t, double[] rr) {
		double step = 250;
		int count = (int) ((t[t.length - 1] - t[0]) / step) + 1;
		double[] lfhf = new double[2];
		if (count < 16) return lfhf;
		double[] s = new double[count];
		int j = 0;
		double mean = 0;
		for (int k = 0; k < count; k++) {
			double tk = t[0] + k * step;
			while (j + 2 < t.length && t[j + 1] < tk) j++;
			double u = t[j + 1] == t[j] ? 0 : (tk - t[j]) / (t[j + 1] - t[j]);
			u = Math.max(0, Math.min(1, u));
			s[k] = rr[j] + u * (rr[j + 1] - rr[j]);
			mean += s[k];
		}
		mean /= count;
		for (int k = 0; k < count; k++) {
			s[k] = (s[k] - mean) * (0.5 - 0.5 * Math.cos(2 * Math.PI * k / (count - 1)));
		}
		double df = 4.0 / count;
		for (int b = 1; b * df < 0.4; b++) {
			double f = b * df;
			if (f < 0.04) continue;
			double re = 0, im = 0;
			for (int k = 0; k < count; k++) {
				double ph = 2 * Math.PI * b * k / count;
				re += s[k] * Math.cos(ph);
				im -= s[k] * Math.sin(ph);
			}
			double p = (re * re + im * im) / count;
			if (f < 0.15) lfhf[0] += p;
			else lfhf[1] += p;
		}
		return lfhf;
	}

	private static double median(double[] v) {
		if (v.length == 0) return 0;
		double[] c = v.clone();
		Arrays.sort(c);
		return c.length % 2 == 1 ? c[c.length / 2] : (c[c.length / 2 - 1] + c[c.length / 2]) / 2;
	}

	/** High-pass (baseline) then a moving average over one mains period. */
	private static class Filter {
		private final double[] ring;
		private int pos;
		private double sum;
		private double lastX, lastY;
		private boolean started;

		Filter(int len) {
			ring = new double[len];
		}

		double next(double x) {
			if (!started) {
				lastX = x;
				started = true;
			}
			lastY = 0.995 * (lastY + x - lastX);
			lastX = x;
			sum += lastY - ring[pos];
			ring[pos] = lastY;
			pos = (pos + 1) % ring.length;
			return sum / ring.length;
		}
	}
}
