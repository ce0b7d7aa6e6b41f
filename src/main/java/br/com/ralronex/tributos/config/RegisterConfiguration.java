/*
 * Picks one ValidaRegistroService by the valida-registro setting. The value "false" gives a stub
 * that accepts everything. The value "true", or no setting at all, gives
 * ValidaRegistroServiceImpl, built from the entity service, repository, license REST client,
 * converter and license URL. Any other value, such as "no", matches neither method, so no bean of
 * that type is created here.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.common.license.rest.LicenseClientRest;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.common.service.ValidaRegistroService;
import br.com.ralronex.tributos.dto.converter.RegistroDTOConverter;
import br.com.ralronex.tributos.repository.RegistroDomainRepository;
import br.com.ralronex.tributos.service.impl.ValidaRegistroServiceImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RegisterConfiguration {

	@Bean
	@ConditionalOnProperty(name = "ralronex.portal-contribuinte.valida-registro", havingValue = "false")
	public ValidaRegistroService validaRegistroServiceDev() {
		return new ValidaRegistroServiceStub();
	}

	@Bean
	@ConditionalOnProperty(name = "ralronex.portal-contribuinte.valida-registro", havingValue = "true", matchIfMissing = true)
	public ValidaRegistroService validaRegistroService(EntidadeService entidadeService,
			RegistroDomainRepository registroRepository, LicenseClientRest licenseClientRest,
			RegistroDTOConverter registroDTOConverter, @Value("${ralronex.licenca.url:}") String urlBlueMix) {
		return new ValidaRegistroServiceImpl(entidadeService, registroRepository, licenseClientRest,
				registroDTOConverter, urlBlueMix);
	}

	/**
	 * Both overloads return TRUE for any input, null included, without reading it.
	 */
	public static class ValidaRegistroServiceStub implements ValidaRegistroService {

		@Override
		public Boolean isValid(String modulo, String nome) {
			return Boolean.TRUE;
		}

		@Override
		public Boolean isValid(RegistroDTO registro) {
			return Boolean.TRUE;
		}

	}
}
