/*
 * Chooses a hardware video decoder by mapping a stream's codec and profile to candidate MIME types
 * and a MediaCodec profile, then scanning the platform's decoder list. choose does the mapping,
 * dolbyVision and dolbyVisionProfile decide whether and how a Dolby Vision decoder is tried first,
 * and find applies the filters. A null result means no decoder was chosen.
 */
package cz.bradevex.tv.direct;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

public final class DecoderChooser {

	private static final String TAG = "BradevexTV.Direct";
	/**
	 * Compared as prefixes of the lower-cased decoder name, so every decoder named omx.google.* or
	 * c2.android.* (the platform's software decoders) is skipped, along with the other listed
	 * families.
	 */
	private static final String[] BLACKLIST = {
			"omx.google",
			"c2.android",
			"omx.ffmpeg",
			"avcdecoder",
			"flvdecoder",
			"m2vdecoder",
			"m4vh263decoder",
			"rvdecoder",
			"vc1decoder",
			"vpxdecoder",
	};

	// @formatter:off
	private static final int H264_BASELINE		=     66;
	private static final int H264_MAIN			=     77;
	private static final int H264_EXTENDED		=     88;
	private static final int H264_HIGH			=    100;
	private static final int H264_HIGH_10		=    110;
	private static final int H264_HIGH_422		=    122;
	private static final int H264_CAVLC_444		=     44;
	private static final int H264_HIGH_444		=    144;
	private static final int H264_HIGH_444_PREDICTIVE = 244;
	private static final int H264_CONSTRAINED =      512;
	/**
	 * Used as a flag OR-ed onto a base profile, for example H264_INTRA | H264_HIGH_10 = 2048 | 110
	 * = 2158.
	 */
	private static final int H264_INTRA       =     2048;
	private static final int HEVC_MAIN   =        	1;
	private static final int HEVC_MAIN_10     =     2;
	private static final int HEVC_STILL       =     3;
	private static final int HEVC_REXT        =     4;

	private DecoderChooser() {}

	/**
	 * Only a positive width and height are checked. The height feeds find's resolution filter, and
	 * the MIME candidates are searched in list order with one shared hwProfile.
	 */
	public static Choice choose(Context context, StreamInfo info) {
		if (info.forceSoftware) return null;
		int width = info.width();
		if (width <= 0 || info.height() <= 0) return null;

		ArrayList<String> mimeTypes = new ArrayList<>();
		// Stays 0 for unmapped profiles and for codecs without a profile switch, and find then
		// accepts a decoder of any profile.
		int hwProfile = 0;

		switch (info.codec) {
			case "mpeg2video":
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_MPEG2);
				break;

			case "av1":
				// Any av1 profile above 0 yields null without scanning.
				if (info.profile() > 0) return null;
				if (info.dovi() == 10 && dolbyVision(context, info)) {
					Choice choice = find(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION, CodecProfileLevel.DolbyVisionProfileDvav110, info.height());
					if (choice != null) return choice;
				}
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_AV1);
				hwProfile = CodecProfileLevel.AV1ProfileMain8;
				break;

			case "h263":
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_H263);
				break;

			case "h264":
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_AVC);
				switch (info.profile()) {
					case H264_CAVLC_444:
					case H264_HIGH_444_PREDICTIVE:
					// Together with the two labels above, these intra variants (2158, 2170 and
					// 2292) make choose return null, while plain High 4:4:4 (144) is still mapped.
					case H264_INTRA | H264_HIGH_10:   // intra variants
					case H264_INTRA | H264_HIGH_422:
					case H264_INTRA | H264_HIGH_444_PREDICTIVE: return null;
					case H264_BASELINE        : hwProfile = CodecProfileLevel.AVCProfileBaseline; break;
					case H264_MAIN            : hwProfile = CodecProfileLevel.AVCProfileMain; break;
					case H264_EXTENDED        : hwProfile = CodecProfileLevel.AVCProfileExtended; break;
					case H264_HIGH            : hwProfile = CodecProfileLevel.AVCProfileHigh; break;
					case H264_HIGH_10         : hwProfile = CodecProfileLevel.AVCProfileHigh10; break;
					case H264_HIGH_422        : hwProfile = CodecProfileLevel.AVCProfileHigh422; break;
					case H264_HIGH_444        : hwProfile = CodecProfileLevel.AVCProfileHigh444; break;
				}
				break;

			case "hevc":
				switch (info.profile()) {
					case HEVC_REXT: return null;
					case HEVC_MAIN    : hwProfile = CodecProfileLevel.HEVCProfileMain; break;
					case HEVC_MAIN_10 : hwProfile = CodecProfileLevel.HEVCProfileMain10; break;
					case HEVC_STILL   : hwProfile = CodecProfileLevel.HEVCProfileMainStill; break;
				}
				// The profile mapped from dovi() is tried first, then 0 for any Dolby Vision
				// decoder; the regular HEVC search runs only when both fail.
				if (dolbyVision(context, info)) {
					Choice choice = find(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION, dolbyVisionProfile(info.dovi()), info.height());
					if (choice == null) choice = find(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION, 0, info.height());
					if (choice != null) return choice;
				}
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_HEVC);
				break;

			case "wmv3":
				mimeTypes.add("video/x-ms-wmv");
				break;

			case "mpeg4":
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_MPEG4);
				break;

			case "vc1":
				// Tried in this order, but because find compares case-insensitively, the last two
				// spellings match the same decoders.
				mimeTypes.add("video/wvc1");
				mimeTypes.add("video/VC1");
				mimeTypes.add("video/vc1");
				break;

			case "vp6":
				mimeTypes.add("video/x-vnd.on2.vp6");
				break;

			case "vp6f":
				mimeTypes.add("video/x-vnd.on2.vp6");
				break;

			case "vp8":
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_VP8);
				break;

			case "vp9":
				mimeTypes.add(MediaFormat.MIMETYPE_VIDEO_VP9);
				switch (info.profile()) {
					case 0: hwProfile = CodecProfileLevel.VP9Profile0; break;
					case 1: hwProfile = CodecProfileLevel.VP9Profile1; break;
					case 2: hwProfile = CodecProfileLevel.VP9Profile2; break;
					case 3: hwProfile = CodecProfileLevel.VP9Profile3; break;
				}
				break;

			case "vvc":
				mimeTypes.add("video/vvc");
				break;
		}

		String mime;
		for (int i = 0, count = mimeTypes.size(); i < count; i++) {
			mime = mimeTypes.get(i);
			Choice choice = find(mime, hwProfile, info.height());
			if (choice != null) return choice;
		}

		return null;
	}

	/**
	 * A dovi() value below 4 never tries Dolby Vision, 4 and 5 always do, and 10 does unless the
	 * JSON field doviCompatible is 1 or 4. A missing field reads as 0 through optInt and so
	 * counts. Other cases, such as 8, or 10 with doviCompatible 1, depend on the default display
	 * reporting Dolby Vision support.
	 */
	private static boolean dolbyVision(Context context, StreamInfo info) {
		int dovi = info.dovi();
		if (dovi < 4) return false;
		if (dovi == 4 || dovi == 5) return true;
		if (dovi == 10 && info.json.optInt("doviCompatible") != 1 && info.json.optInt("doviCompatible") != 4) {
			return true;
		}
		return screenTakesDolbyVision(context);
	}

	/**
	 * Unmapped values, and 8 below O_MR1, give 0, which lets find accept a Dolby Vision decoder of
	 * any profile.
	 */
	private static int dolbyVisionProfile(int dovi) {
		switch (dovi) {
			case 4: return CodecProfileLevel.DolbyVisionProfileDvheDtr;
			case 5: return CodecProfileLevel.DolbyVisionProfileDvheStn;
			case 8: return Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 ? 0 : CodecProfileLevel.DolbyVisionProfileDvheSt;
			default: return 0;
		}
	}

	// profile 0 accepts a decoder with any profile
	private static Choice find(String mime, int profile, int height) {
		// The list is queried afresh on every call, and the first decoder that passes every
		// filter, in the platform's order, wins.
		MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
		for (MediaCodecInfo info : infos) {
			if (info.isEncoder()) continue;
			String decoderName = info.getName();
			String lowerCaseName = decoderName.toLowerCase(Locale.ROOT);
			if (blacklisted(lowerCaseName)) continue;
			// Secure variants are skipped by name here and, further down, by a required
			// SecurePlayback feature.
			if (lowerCaseName.endsWith(".secure")) continue;
			// Below 720 lines, decoders whose names contain mpeg4, mpeg2 or 263 are skipped
			// whatever the MIME type, so a 576-line stream never gets an mpeg2 decoder while a
			// 1080-line one can.
			if (height < 720 && (lowerCaseName.contains("mpeg4") || lowerCaseName.contains("mpeg2") || lowerCaseName.contains("263"))) continue;
			String type = null;
			// Keeps the decoder's own spelling of the type, the last match if several differ only
			// in case; Choice.mime carries this spelling rather than the requested one.
			for (String supported : info.getSupportedTypes()) {
				if (supported.equalsIgnoreCase(mime)) type = supported;
			}
			if (type == null) continue;

			MediaCodecInfo.CodecCapabilities capabilities;
			try {
				capabilities = info.getCapabilitiesForType(type);
			} catch (RuntimeException e) {
				continue;
			}
			if (capabilities.isFeatureRequired(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) continue;

			// Only the profile is compared, never the level, so a decoder listing the profile at
			// any level passes.
			if (profile != 0) {
				boolean profileFound = false;
				for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) if (profileLevel.profile == profile) profileFound = true;
				if (!profileFound) {
					Log.i(TAG, decoderName + " has no profile " + profile + " of " + mime);
					continue;
				}
			}

			return new Choice(decoderName, type, info);
		}
		return null;
	}

	private static boolean blacklisted(String lowerCaseCodecName) {
		for (String blacklisted : DecoderChooser.BLACKLIST) if (lowerCaseCodecName.startsWith(blacklisted)) return true;
		return false;
	}

	/**
	 * Null HDR capabilities count as no Dolby Vision support.
	 */
	public static boolean screenTakesDolbyVision(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display screen = wm.getDefaultDisplay();
		Display.HdrCapabilities capabilities = screen.getHdrCapabilities();
		if (capabilities == null) return false;
		for (int hdrType : capabilities.getSupportedHdrTypes()) {
			if (hdrType == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) return true;
		}
		return false;
	}

	/**
	 * Holds the decoder name, the type as the decoder spells it, and its MediaCodecInfo, which
	 * only code in this package can read.
	 */
	public static final class Choice {
		public final String name, mime;
		final MediaCodecInfo info;

		public Choice(String name, String mime, MediaCodecInfo info) {
			this.name = name;
			this.mime = mime;
			this.info = info;
		}

	}

}
