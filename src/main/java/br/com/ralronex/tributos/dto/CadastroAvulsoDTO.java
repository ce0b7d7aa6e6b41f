/*
 * Moves an AVULSO cadastro between the screen and the CadastroGeral entity. from reads the entity
 * but leaves respostasAvulso empty, while toEntity builds a new entity, always typed AVULSO, and
 * fills it with the non-principal owners, the notes and the filled answers. Entity values such as
 * Pessoa, Logradouro and Proprietario are passed by reference, not copied.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaAvulso;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * An AVULSO cadastro (taxpayer with no real-estate or business register): its code, the principal
 * taxpayer, the other responsáveis, the address, notes and the answers to its dynamic fields.
 */
@Data
public class CadastroAvulsoDTO {

    private Long id;

    /**
     * Number of the cadastro; given by the sequence when left empty and CODIGO_AVULSO_SEQUENCIAL is on.
     */
    private Long codigo;

    private Pessoa proprietarioPrincipal;

    /**
     * The owners other than the principal, each with its vínculo.
     */
    private List<Proprietario> responsaveis = new ArrayList<>();

    private Logradouro logradouro;

    private Long numero;

    private String complemento;

    private Bairro bairro;

    private Cidade cidade;

    private Long cep;

    private String usuario;

    private Boolean exclusaoLogica;

    private List<CadastroGeralObservacao> observacoes = new ArrayList<>();

    private List<GrupoRespostasDTO> respostasAvulso = new ArrayList<>();

    public static CadastroAvulsoDTO from(CadastroGeral cadastroGeral) {
        CadastroAvulsoDTO dto = new CadastroAvulsoDTO();
        dto.setId(cadastroGeral.getId());
        dto.setCodigo(cadastroGeral.getCadastroGeral());
        dto.setProprietarioPrincipal(cadastroGeral.getPessoa());
        // Only an explicit TRUE flag is dropped: for owners flagged TRUE, FALSE and null, the last
        // two become responsáveis.
        dto.setResponsaveis(cadastroGeral.getProprietarios().stream()
            .filter(proprietario -> !Boolean.TRUE.equals(proprietario.getPrincipal()))
            .collect(Collectors.toList()));
        dto.setLogradouro(cadastroGeral.getLogradouro());
        dto.setNumero(cadastroGeral.getNumero());
        dto.setComplemento(cadastroGeral.getComplemento());
        dto.setBairro(cadastroGeral.getBairro());
        dto.setCidade(cadastroGeral.getCidade());
        dto.setCep(cadastroGeral.getCep());
        dto.setUsuario(cadastroGeral.getUsuario());
        dto.setExclusaoLogica(cadastroGeral.getExclusaoLogica());
        // Copied into a new list, so adding to or removing from the DTO's list leaves the entity's
        // collection as it was; the observation objects themselves are shared.
        dto.setObservacoes(new ArrayList<>(cadastroGeral.getObservacoes()));
        return dto;
    }

    /**
     * The AVULSO cadastro without its principal owner, which the service adds.
     */
    public CadastroGeral toEntity() {
        CadastroGeral cadastroGeral = new CadastroGeral();
        cadastroGeral.setId(id);
        // The type is forced here, so whatever the caller intended, the result is always an AVULSO
        // cadastro.
        cadastroGeral.setTipoCadastro(TipoCadastro.AVULSO);
        cadastroGeral.setCadastroGeral(codigo);
        cadastroGeral.setPessoa(proprietarioPrincipal);
        cadastroGeral.setLogradouro(logradouro);
        cadastroGeral.setNumero(numero);
        cadastroGeral.setComplemento(complemento);
        cadastroGeral.setBairro(bairro);
        cadastroGeral.setCidade(cidade);
        cadastroGeral.setCep(cep);
        cadastroGeral.setUsuario(usuario);
        // Marks each responsável as non-principal on the DTO's own objects before adding it, so a
        // responsável sent with principal TRUE is still stored as secondary.
        responsaveis.forEach(responsavel -> {
            responsavel.setPrincipal(Boolean.FALSE);
            cadastroGeral.getProprietarios().add(responsavel);
        });
        cadastroGeral.addObservacoes(observacoes);
        // Only the answers each group reports as filled are kept; each one is copied into a fresh
        // RespostaAvulso, so the entity does not share answer objects with the DTO.
        cadastroGeral.getRespostasAvulso().addAll(respostasAvulso.stream()
            .flatMap(grupo -> grupo.getRespostasPreenchidas().stream())
            .map(resposta -> resposta.copyTo(new RespostaAvulso()))
            .collect(Collectors.toList()));
        return cadastroGeral;
    }
}
