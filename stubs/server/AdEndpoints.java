package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The start-up ad server (ZtFlowOrder bootAnimation): showBootAnimation gets the phone's fields
 * (areaCode, number, ...) in para, DES-encrypted with HttpUtil's default key, and answers the ad
 * that the table below offers in that area, valid for the day (TSR_CODE "0" with downloadUrl), or
 * TSR_CODE "1" when the area has none; each ad's image is a PNG served at its downloadUrl.
 */
final class AdEndpoints {
	private static final String PATH = "/ZtFlowOrder/jszt/flow/bootAnimation/";

	/** Area code -> the ad on offer there: its name, the seconds it shows and its colour. */
	static final Map<String, String[]> OFFERS = new LinkedHashMap<String, String[]>();
	static {
		OFFERS.put("025", new String[] { "南京流量包", "3", "1e6fb8" });
		OFFERS.put("0512", new String[] { "苏州流量包", "3", "2e8b57" });
	}

	private AdEndpoints() {
	}

	static void register(AppServer server) {
		server.handle(PATH + "showBootAnimation", request -> {
			JSONObject answer = new JSONObject();
			String area;
			try {
				area = MessageEndpoints.fields(ParaCipher.para(request, MessageEndpoints.KEY)).get("areaCode");
			} catch (Exception e) {
				return AppServer.Response.text(answer.put("TSR_CODE", "1").put("TSR_MSG", "para 解密失败").toString());
			}
			String[] offer = OFFERS.get(area);
			if (offer == null) {
				return AppServer.Response.text(answer.put("TSR_CODE", "1").put("TSR_MSG", "暂无开机广告").toString());
			}
			String image = "boot" + area + ".png";
			LocalDate today = LocalDate.now();
			long start = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			long end = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
			return AppServer.Response.text(answer.put("TSR_CODE", "0").put("id", "boot-" + area + "-" + today)
					.put("name", offer[0]).put("downloadUrl", server.base() + PATH + image)
					.put("startTime", start).put("endTime", end).put("showTime", offer[1])
					.put("cancelBtn", "1").put("linkBtn", "1").put("link", "location.hash='#/flow/" + area + "'").toString());
		});
		for (Map.Entry<String, String[]> offer : OFFERS.entrySet()) {
			Color colour = Color.decode("#" + offer.getValue()[2]);
			server.handle(PATH + "boot" + offer.getKey() + ".png", request -> {
				BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						image.setRGB(x, y, colour.getRGB());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				AppServer.Response response = new AppServer.Response();
				response.contentType = "image/png";
				response.body = png.toByteArray();
				return response;
			});
		}
	}
}
